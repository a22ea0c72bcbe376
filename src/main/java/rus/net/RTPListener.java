package rus.net;

//==========================================================================
// Interface RTPListener, to be implemented by any listener that is to be
// notified of RTPEvents that get posted by an RTPSocket
//==========================================================================

public interface RTPListener {

// RTPListener event handlers

void newSSRCchosen(RTPEvent Event);

/**
 * Each handler receives the posted RTPEvent. An implementer must supply all seven, even ones it
 * does not use.
 */
void invalidHeader(RTPEvent Event);

void newSource(RTPEvent Event);

void publicCollision(RTPEvent Event);

void publicLoop(RTPEvent Event);

void privateCollision(RTPEvent Event);

void privateLoop(RTPEvent Event);

}
//***End of File***
