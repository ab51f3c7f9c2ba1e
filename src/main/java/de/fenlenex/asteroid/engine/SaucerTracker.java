package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;
import de.fenlenex.asteroid.model.Saucer;

/**
 * Helper class for tracking the saucer across frames
 * 
 */
public class SaucerTracker {

	private static final int SAUCER_TYPE = 8;

	private Saucer saucer;

	// Whether the saucer was seen in the current frame
	private boolean visible;

	public SaucerTracker()
	{
		reset();
	}

	public void reset()
	{
		saucer = null;
		start(0);
	}

	public void start(int frameNo)
	{
		// Run per frame; cleanup() then drops a saucer that trackTarget has not seen since.
		visible = false;
	}

	/**
	 * Tracks the target if it is the saucer; anything else is left to the
	 * asteroid tracker.
	 */
	public boolean trackTarget(int sx, int sy, int type, int scale)
	{
		if (type != SAUCER_TYPE)
			return false;
		// Screen coordinates are scaled by 8 into position units: x 1022 gives 8176.
		Position pos = new Position(sx << 3, sy << 3);
		if (saucer == null) {
			// Only scale 15 counts as the big saucer.
			saucer = new Saucer(pos,
					(scale == 15) ? Saucer.Size.BIG : Saucer.Size.SMALL,
					ScreenVector.NULL_VECTOR);
		} else {
			// The speed is the position change since the frame before
			ScreenVector speed = saucer.getPos().getDistanceTo(pos);
			// TrackingTest expects the step from x 1022 to 0 to come out as 16, not -8160.
			speed.normalize();
			saucer.update(pos, speed);
		}
		visible = true;
		return true;
	}

	/**
	 * Drops a saucer that was not seen in this frame.
	 */
	public void cleanup()
	{
		if (!visible)
			saucer = null;
	}

	public Saucer getSaucer()
	{
		return saucer;
	}
}
