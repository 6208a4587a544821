package de.brabetix.NazeWiiConf.utils;

/**
 * NazeCommunicator calls this on its reading thread, once for each line longer than one character.
 */
public interface NazeListener {
	
	/**
	 * invoked if the SerialListener retrieves data from the
	 * port or microcontroller
	 * @param data
	 */
    public void dataReceived( String data );

}
