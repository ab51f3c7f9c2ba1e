package de.fenlenex.asteroid.engine;

/**
 * Helper class for tracking asteroid explosions on screen.
 * 
 */
public class Explosion {

	/**
	 * Each step of the 37-frame explosion animation has a type here and a scale in scaleSequence
	 * at the same index.
	 */
	private static int[] typeSequence = {
		5, 7, 4, 6, 7, 4, 5, 6, 7, 4,
		5, 6, 6, 7, 4, 4, 5, 5, 6, 6,
		7, 7, 4, 4, 4, 5, 5, 5, 5, 6,
		6, 6, 6, 7, 7, 7, 7
	};

	private static int[] scaleSequence = {
		11, 11, 12, 12, 12, 13, 13, 13, 13, 14,
		14, 14, 14, 14, 15, 15, 15, 15, 15, 15,
		15, 15, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0
	};

	// First index in scaleSequence for each scale (-1: no such scale)
	private static int[] scaleIndex = {
		22, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, 0, 2, 5, 9, 14
	};

	private int index;

	private int curFrame;

	private int baseFrame;

	private int x, y;

	/**
	 * Works out where in the animation the explosion already is, so a sighting in mid-animation
	 * still lines up with later frames.
	 */
	public Explosion(int frameNo, int sx, int sy, int t, int s) {
		baseFrame = frameNo;
		curFrame = frameNo;
		x = sx; y = sy;
		// An unknown type/scale gives -1, which the tracker rejects.
		index = getAnimationIndex(t, s);
		// Roll back base frame by the previously calculated number of frames
		baseFrame = curFrame - index;
	}
	
	/**
	 * True only if the sighting is at the same place and its type and scale equal the step
	 * expected for frameNo counted from baseFrame.
	 */
	public boolean match(int frameNo, int sx, int sy, int t, int s) {
		curFrame = frameNo;
		final int index = curFrame - baseFrame;

		if (sx != x || sy != y)
			return false;

		// Valid steps are 0..36; past the last step the explosion is over, before step 0 the frame
		// number went backwards.
		if (index < 0 || index > 36) {
			System.out.printf("Explosion index %d is out of range [0..36]\n", index);
			return false;
		}
		if (t != typeSequence[index]) {
			System.out.printf("Explosion type %d does not match "
					+ "typeSequence[%d] (%d)\n",
					t, index, typeSequence[index]);
			return false;
		}
		if (s != scaleSequence[index]) {
			System.out.printf("Explosion scale %d does not match "
					+ "scaleSequence[%d] (%d)\n",
					s, index, scaleSequence[index]);
			return false;
		}

		return true;
	}

	public int getIndex() { return index; }
	
	/**
	 * 37 minus the frames elapsed since baseFrame; e.g. baseFrame 100, frameNo 110 gives 27, and
	 * it goes zero or negative once the animation has run out.
	 */
	public int getFramesRemaining(int frameNo) {
		return 37 - (frameNo - baseFrame);
	}
	
	/**
	 * Returns the first step with scale s and type t, or -1 if none; scale 0 starts at step 22.
	 */
	private static int getAnimationIndex(int t, int s) {
		if (s < 0 || s >= 16 || scaleIndex[s] < 0)
			return -1;

		// Steps with the same scale are consecutive; search them for
		// the matching type.
		for (int i = scaleIndex[s]; i < 37; i++) {
			// Leaving the run of equal scales ends the search.
			if (scaleSequence[i] != s)
				break;
			if (t == typeSequence[i])
				return i;
		}

		return -1;
	}
}
