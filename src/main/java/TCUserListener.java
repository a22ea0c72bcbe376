/**
 * Callback interface for user changes: an implementer gets each TCUserEvent through
 * handleUserEvent, and the constants repeat TCUserEvent's kind numbers 0 to 8.
 */
public interface TCUserListener {
  public final static int SSRCChanged     = 0;
  public final static int NameChanged     = 1;
  public final static int SiteChanged     = 2;
  public final static int PhoneChanged    = 3;
  public final static int FaxChanged      = 4;
  public final static int EMailChanged    = 5;
  public final static int InfoChanged     = 6;
  public final static int MarkerChanged   = 7;
  public final static int ActivityChanged = 8;

  void handleUserEvent(TCUserEvent event);
}
