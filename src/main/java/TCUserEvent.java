/**
 * Carries one user change, given as a kind number 0 to 8 and the affected user, to a
 * TCUserListener. preparedFor logs the kind's name through TCDebug and then stores both fields,
 * and the getters read them back.
 */
public class TCUserEvent {
  public static final int SSRCChanged     = 0;
  public static final int NameChanged     = 1;
  public static final int SiteChanged     = 2;
  public static final int PhoneChanged    = 3;
  public static final int FaxChanged      = 4;
  public static final int EMailChanged    = 5;
  public static final int InfoChanged     = 6;
  public static final int MarkerChanged   = 7;
  public static final int ActivityChanged = 8;

  int Id;
    TCUser User;

    /**
     * Resets the record to kind 0 with no user.
     */
    public void clear() {
        Id = 0;
        User = null;
    }

    public int getID() {
        return Id;
    }

    public TCUser getUser() {
        return User;
    }

    /**
     * An id outside 0 to 8 is not logged but is still stored unchanged. The object itself is
     * returned, so creation and filling can be chained.
     */
    public TCUserEvent preparedFor(int id, TCUser user) {
        switch (id) {
            case SSRCChanged:
                TCDebug.printInfo("  ^SSRCChanged");
                break;
            case NameChanged:
                TCDebug.printInfo("  ^NameChanged");
                break;
            case SiteChanged:
                TCDebug.printInfo("  ^SiteChanged");
                break;
            case PhoneChanged:
                TCDebug.printInfo("  ^PhoneChanged");
                break;
            case FaxChanged:
                TCDebug.printInfo("  ^FaxChanged");
                break;
            case EMailChanged:
                TCDebug.printInfo("  ^EMailChanged");
                break;
            case MarkerChanged:
                TCDebug.printInfo("  ^MarkerChanged");
                break;
            case InfoChanged:
                TCDebug.printInfo("  ^InfoChanged");
                break;
            case ActivityChanged:
                TCDebug.printInfo("  ^ActivityChanged");
                break;
        };
        Id = id;
        User = user;
        return this;
    }
}
