package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;
import de.fenlenex.asteroid.model.Ship;

import java.util.BitSet;

/**
 * Helper class for tracking the player's ship across frames
 * 
 */
public class ShipTracker {
	
	 // Pseudo sine/cosine tables for ship angle tracking
	private static final int[] rawCoords = new int[] {
			0, 0x98, 0x128, 0x1b8, 0x248, 0x2d0, 0x358, 0x3d0,
			0x440, 0x4a8, 0x500, 0x550, 0x588, 0x5c0, 0x5e0, 0x5f8,
			0x600
	};
	/**
	 * 64 direction vectors built from rawCoords by quarter turns, 16 per quadrant.
	 */
	private static int[] coordX = new int[64];
	private static int[] coordY = new int[64];
	/**
	 * For each of the 64 directions, the set of 0..255 angle values that draw it.
	 */
	private static BitSet[] angleSets = new BitSet[64];
	/**
	 * Reverse lookup: angle value to direction index 0..63.
	 */
	private static int[] screenAngles = new int[256];
	
	private static final int DELAY = 3;
	private static final int MAX_SPEED = 16383;
	
	private Ship ship;
	
	// Current frame number, from where you are tracking the ship
	private int curFrame;

	// Position of the ship (screen coordinates << 3)
	private int px, py;
	// Speed of the ship (position difference << 5)
	private int vx, vy;
	
	// Whether the ship was seen in the current frame
	private boolean visible;
	
	private Position pos;
	private ScreenVector speed;

	// Ship detection status within the current frame:
	// When 0, no ship vector has been seen yet
	// When 1, the first ship vector has been seen
	// When 2, the second ship vector has been seen and the ship is updated
	private int shipDetected;
	private int xTmp, yTmp;
	private int[] keyBuf;
	private int keyIndex;
	private boolean thrustEnable;
	
	private AngleTracker angleTracker = new AngleTracker();

	
	public ShipTracker()
	{
		keyBuf = new int[3];
		keyIndex = 0;
		reset();
	}
	
	public void reset()
	{
		ship = null;
		pos = null;
		start(0);
	}
	
	public void start(int frameNo)
	{
		curFrame = frameNo;
		shipDetected = 0;
		visible = false;
	}
	
	/**
	 * When the ship was not seen, key history is cleared and only the low 8 bits of speed are
	 * kept.
	 */
	public void cleanup()
	{
		if (!visible) {
			for (int i = 0; i < 3; i++)
				keyBuf[i] = 0;
			keyIndex = 0;
			vx &= 0xff;
			vy &= 0xff;
			return;
		}
	}
	
	public Ship getShip()
	{
		return (visible ? ship : null);
	}
	
	/**
	 * Called for each ship vector; the ship is updated only on the second vector of a frame, a
	 * third in the same frame is ignored.
	 */
	public void trackShip(int sx, int sy, int dx, int dy, int keys)
	{
		// Keys are kept in a ring of three; after the increment keyBuf[keyIndex] is the oldest
		// entry.
		keyBuf[keyIndex++] = keys;
		keyIndex %= 3;
		switch (shipDetected) {
		case 0:
			xTmp = dx;
			yTmp = dy;
			shipDetected++;
			break;
		case 1:
			shipDetected++;
			if (ship == null) {
				px = sx << 3;
				py = sy << 3;
				vx = 0; vy = 0;
				pos = null;
				speed = null;
				// The angle is derived from the difference of the two vectors' offsets.
				angleTracker.initializeAngle(xTmp - dx, yTmp - dy);
				ship = new Ship(getPos(),
						angleTracker.getDir(), angleTracker.getAngle());
			} else {
				angleTracker.updateAngle(xTmp - dx, yTmp - dy, keyBuf[keyIndex]);
				// Speed is calculated from *actual* offsets
				updateSpeed(sx, sy, angleTracker.getAngle(), keyBuf[keyIndex]);
				// NOW the position is the actual one
				updatePosition(sx, sy);
			}
			visible = true;
			break;
		}
	}
	
	/**
	 * The Position is created lazily and cached until px/py change.
	 */
	public Position getPos()
	{
		if (pos == null)
			pos = new Position(px, py);
		return pos;
	}
	
	
	public ScreenVector getSpeed()
	{
		if (speed == null)
			speed = new ScreenVector(vx >> 5, vy >> 5);
		return speed;
	}
	
	private void updatePosition(int sx, int sy)
	{
		px = sx << 3;
		py = sy << 3;
		pos = null;
		ship.update(getPos(),
				angleTracker.getDir(), angleTracker.getAngle(),
				getSpeed());
	}
	
	private void updateSpeed(int sx, int sy, int angle, int keys)
	{
		// Speed is the screen position change scaled by 8, then by 32; e.g. one pixel per frame
		// gives 256, and getSpeed shifts back by 5 to 8.
		vx = ((sx << 3) - px) << 5;
		vy = ((sy << 3) - py) << 5;
		speed = null;
	}

	public void setThrustEnable(boolean enable)
	{
		thrustEnable = enable;
	}

	static {
		System.out.print("Building ship angle tables... ");
		for (int i = 0; i < 16; i++) {
			coordX[i] = rawCoords[16 - i];
			coordY[i] = rawCoords[i];
			coordX[i + 16] = -rawCoords[i];
			coordY[i + 16] = rawCoords[16 - i];
			coordX[i + 32] = -rawCoords[16 - i];
			coordY[i + 32] = -rawCoords[i];
			coordX[i + 48] = rawCoords[i];
			coordY[i + 48] = -rawCoords[16 - i];
		}
		for (int i = 0; i < 64; i++)
			angleSets[i] = new BitSet(256);
		angleSets[0].set(0, 4);
		angleSets[0].set(0xfd, 0x100);
		angleSets[16].set(0x40);
		angleSets[32].set(0x7d, 0x84);
		angleSets[48].set(0xc0);
		// Each direction i covers four angle values starting at 4*i, with the other quadrants
		// offset from 0x40, 0x80 and 0xc0.
		for (int i = 1, off = 4; i < 16; i++, off += 4) {
			angleSets[i].set(off, (0x4 + off));
			angleSets[i + 16].set((0x3d + off), (0x41 + off));
			angleSets[i + 32].set((0x80 + off), (0x84 + off));
			angleSets[i + 48].set((0xbd + off), (0xc1 + off));
		}
		for (int i = 0; i < 64; i++) {
			BitSet set = angleSets[i];
			// The extra b++ moves past the current bit before looking for the next one.
			for (int b = set.nextSetBit(0); b >= 0; b++, b=set.nextSetBit(b))
				screenAngles[b] = i;
		}
		System.out.println("done.");
	}
}
