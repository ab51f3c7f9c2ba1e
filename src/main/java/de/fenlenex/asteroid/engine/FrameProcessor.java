package de.fenlenex.asteroid.engine;

/**
 * Generic interface to the frame processors
 *
 */
public interface FrameProcessor
{
	/**
	 * Bit flags that can be ORed together; KEY_MASK covers all six.
	 */
	public static final byte KEY_NONE = 0x00;
	public static final byte KEY_HYPERSPACE = 0x01;
	public static final byte KEY_FIRE = 0x02;
	public static final byte KEY_THRUST = 0x04;
	public static final byte KEY_RIGHT = 0x08;
	public static final byte KEY_LEFT = 0x10;
	public static final byte KEY_START = 0x20;
	public static final byte KEY_MASK = 0x3f;

	/**
	 * This is called whenever we switch to this processor.
	 */
	public void initialize();

	/**
	 * This is called for every received frame. Perform engine
	 * operations here.
	 */
	public void process(GameStatus status, int frameNo);
}
