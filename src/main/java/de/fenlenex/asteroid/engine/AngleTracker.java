package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.ScreenVector;

import java.util.BitSet;

public class AngleTracker {
	
	/**
	 * One quadrant of 17 values, 0 up to 1536. The static block mirrors it into 64 screen
	 * directions, 16 per quadrant.
	 */
	private static final int rawCoords[] = {
	    0,  152,  296,  440,  584,  720,
	  856, 976, 1088, 1192, 1280, 1360,
	 1416, 1472, 1504, 1528, 1536
	};
	
	private static int coordX[];
	private static int coordY[];
	
	private static BitSet angleSets[];
	private static int screenAngles[];
	
	static {		
		System.out.print("Building angle tracker tables... ");
		
		coordX = new int[64];
		coordY = new int[64];
		// Each quadrant reuses the table with axes swapped and signs flipped. Index 0 gives (1536,
		// 0) and index 16 gives (0, 1536).
		for (int i=0; i<16; i++) {
			coordX[       i] =  rawCoords[16-i];
			coordY[       i] =  rawCoords[   i];			
			coordX[16 +   i] = -rawCoords[   i];
			coordY[16 +   i] =  rawCoords[16-i];			
			coordX[32 +   i] = -rawCoords[16-i];
			coordY[32 +   i] = -rawCoords[   i];			
			coordX[48 +   i] =  rawCoords[   i];
			coordY[48 +   i] = -rawCoords[16-i];			
		}

		angleSets = new BitSet[64];
		for (int sa = 0; sa < 64; sa++) {
			angleSets[sa] = new BitSet(256);
		}

		// Maps each screen angle to the internal angles 0..255 it can come from. The sets split
		// all 256 angles without overlap: 0 takes 253..255 and 0..3, 16 and 48 take only 64 and
		// 192, 32 takes 125..131, and every other set takes four.
		angleSets[ 0].set(  0,    4);
		angleSets[ 0].set(256-3,256);
		angleSets[16].set( 64      );
		angleSets[32].set(125,   132);
		angleSets[48].set(192      );
		for (int sa = 1, a = 4; sa < 16; sa++, a += 4) {
			angleSets[   sa].set(   a,  4+a);
			angleSets[16+sa].set(61+a, 65+a);
			angleSets[32+sa].set( 128+a,132+a);
			angleSets[48+sa].set( 189+a,193+a);
		}

		// Inverse lookup from internal angle to screen angle. It is well defined because the sets
		// do not overlap.
		screenAngles = new int[256];
		for (int sa = 0; sa < 64; sa++) {
			BitSet set = angleSets[sa];
			for (int angle=set.nextSetBit(0); angle >= 0; angle++, angle=set.nextSetBit(angle)) {
				screenAngles[angle] = sa;
			}
		}
		
		System.out.println("done.");
	}
	
	private int screenAngle;
	private int angle = 0;
	private BitSet angleSet;
	private boolean inSync;

	
	public AngleTracker() {
		super();
		screenAngle = 0;
		angleSet = (BitSet)(angleSets[0].clone());
		inSync = false;
	}

	
	public int getAngle() {
		return angle;
	}
	
	public ScreenVector getDir() {
		return new ScreenVector(coordX[screenAngle], coordY[screenAngle]);
	}
	
	public boolean isInSync() {
		return inSync;
	}
	

	/**
	 * Tries the current screen angle first, then scans 63 down to 0. If nothing matches, it logs
	 * and returns with screenAngle left at 0.
	 */
	public void initializeAngle(int dx, int dy) {
		
		if (!matchScreenAngle(screenAngle, dx, dy)) {
			screenAngle = 63;
			while (screenAngle >= 0 && !matchScreenAngle(screenAngle, dx, dy)) {
				if (screenAngle == 0) {
					System.out.printf("Screen angle initialization failed on (%d,%d)\n", dx, dy);
					return;
				}
				screenAngle--;
			}
		}
		
		// Screen angles 16 and 48 each hold a single internal angle, so the angle is known
		// exactly: 16 << 2 = 64 and 48 << 2 = 192.
		if ((screenAngle & 0x1f) == 16) {
			angle = (screenAngle << 2);
			inSync = true;
		}
		else {
			// Otherwise it takes the lowest candidate as a guess and stays unsynchronized until
			// turns narrow the set.
			angleSet = (BitSet)(angleSets[screenAngle].clone());
			angle = angleSet.nextSetBit(0);
			inSync = false;
		}
	}
	
	/**
	 * In sync, it predicts the next angle from the keys (+3 for left, -3 for right, modulo 256).
	 * dx == 0 can only be screen angle 16 or 48, so it pins the angle to 64 or 192.
	 */
	public void updateAngle(int dx, int dy, int keys) {
		if (inSync) {
			int candidate = angle;
			if (dx == 0) {
				candidate = (dy < 0) ? 192 : 64;
			}
			else if ((keys & FrameProcessor.KEY_LEFT) != 0) candidate = (candidate + 3) & 0xff;
			else if ((keys & FrameProcessor.KEY_RIGHT) != 0) candidate = (candidate - 3) & 0xff;
			final int sa = screenAngles[candidate];
			// If the prediction fails but the old screen angle still matches, the old angle is
			// kept. A resync happens only when both miss.
			if (matchScreenAngle(sa, dx, dy)) {
				angle = candidate;
				screenAngle = sa;
			}
			else if (!matchScreenAngle(screenAngle, dx, dy)) {
				System.out.println("Screen angle mismatch");
				resynchAngle(dx, dy);
			}
		}
		else {
			synchronizeAngle(dx, dy, keys);
		}
	}
	
	
	/**
	 * Searches outward in steps of 3 in both directions. 128 steps of 3 is 384, more than a full
	 * turn, so every reachable angle is tried before it falls back to a full initialization.
	 */
	private void resynchAngle(int dx, int dy) {
		for (int offs=1; offs <=128; offs++) {
			int candidate = (angle + (offs * 3)) & 0xff;
			int sa = screenAngles[candidate];
			if (matchScreenAngle(sa, dx, dy)) {
				angle = candidate;
				screenAngle = sa;
				return;
			}
			candidate = (angle - (offs * 3)) & 0xff;
			sa = screenAngles[candidate];
			if (matchScreenAngle(sa, dx, dy)) {
				angle = candidate;
				screenAngle = sa;
				return;
			}
		}
		initializeAngle(dx, dy);		
	}
	
	/**
	 * Shifts every remaining candidate by the same turn step, then intersects the result with the
	 * candidates of the observed screen angle.
	 */
	private void synchronizeAngle(int dx, int dy, int keys) {

		BitSet set = new BitSet(256);
		int a = angle;
		if ((keys & FrameProcessor.KEY_LEFT) != 0) {
			a = (a + 3) & 0xff;
			for (int i=angleSet.nextSetBit(0); i >= 0; i=angleSet.nextSetBit(++i)) {
				set.set((i+3)&0xff);
			}
		}
		else if ((keys & FrameProcessor.KEY_RIGHT) != 0) {
			a = (a - 3) & 0xff;
			for (int i=angleSet.nextSetBit(0); i >= 0; i=angleSet.nextSetBit(++i)) {
				set.set((i-3)&0xff);
			}
		}
		else {
			set.or(angleSet);
		}

		int sa = screenAngles[a];

		if ((coordX[sa] == dx) && (coordY[sa] == dy)) {
			
			// Angle is still okay

			screenAngle = sa;
			angleSet = (BitSet)(angleSets[screenAngle].clone());
			angleSet.and(set);
		}
		else {
			
			// Must resynchronize screen angle

			System.out.println("Screen angle mismatch");
			inSync = false;
			sa = resynchScreenAngle(sa, dx, dy);
			// sa itself did not match, so getting it back means the search found nothing. State is
			// left as it was, with inSync false.
			if (sa == screenAngles[a]) {
				return;
			}
			if (sa != screenAngle) {
				angleSet = (BitSet)(angleSets[sa].clone());
				screenAngle = sa;
			}
		}

		if (angleSet.get(a)) {
			angle = a;
			// Synchronized only once exactly one candidate remains.
			inSync = (angleSet.cardinality() == 1);
		}	
		else if (!angleSet.get(angle)) {
			a = angleSet.nextSetBit(0);
			if (a >= 0) {
				angle = a;
			}
			else {
				System.out.printf("Angle synchronization lost: %d\n", angle);
				inSync = false;
			}
		}
	}
	
	
	private static boolean matchScreenAngle(int sa, int dx, int dy) {
		if (coordX[sa] == dx && coordY[sa] == dy)
		return true;
		return false;
	}
	

	private static int resynchScreenAngle(int sa, int dx, int dy) {
		
		// Checks 64 consecutive screen angles starting 3 below sa. With & 0x3f wrapping, every
		// screen angle is tried exactly once.
		for (int i=sa-3;i<=sa+60;i++) {
			int sa_tmp = i & 0x3f;
			if (matchScreenAngle(sa_tmp, dx, dy)) {
				return sa_tmp;
			}
		}

		System.out.printf("Cannot find screen angle for (%d,%d), even after full search\n", dx, dy);
		
		return sa;
	}
	
	
	@SuppressWarnings("unused")
	private static String bitsetToString(BitSet set) {
		if (set.cardinality() == 0) return " none";
		final StringBuilder strb = new StringBuilder();
		for (int i=set.nextSetBit(0); i >= 0; i++, i=set.nextSetBit(i)) {
			strb.append(' ').append(i);
		}
		return strb.toString();
	}
	
}
