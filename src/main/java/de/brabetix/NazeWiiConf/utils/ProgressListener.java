package de.brabetix.NazeWiiConf.utils;

/**
 * One progress value, which can be set absolutely or moved relative to its current value.
 */
public interface ProgressListener {

	/**
	 * sets the progress value.
	 * @param progress
	 */
	public void updateProgress(int progress);
	
	/**
	 * updates the progress increasing by steps. This adds the
	 * steps value to the former progress!
	 * @param steps
	 */
	public void updateProgressBy(int steps);
	
	
}
