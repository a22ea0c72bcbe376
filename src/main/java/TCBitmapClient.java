/**
 * Receives updateBitmap whenever a bitmap it registered with changes state.
 */
public interface TCBitmapClient {

						public			void updateBitmap ();

};
