package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.comm.FramePacket;
import de.fenlenex.asteroid.model.Asteroid;
import de.fenlenex.asteroid.model.Shot;

import java.util.LinkedList;
import java.util.List;

/**
 * Helper class that iterprets a frame 
 * 
 */
public class FrameInterpreter {
	GameStatus status;
	List<Asteroid> asteroids;
	List<Shot> shots;
	int state;

	int lifeCount;

	AsteroidSequenceTracker astTracker;
	SaucerTracker ufoTracker;
	ShipTracker shipTracker;

	public FrameInterpreter(GameStatus stat)
	{
		status = stat;
		asteroids = new LinkedList<Asteroid>();
		shots = new LinkedList<Shot>();
		state = Engine.STATE_UNKNOWN;
		lifeCount = 0;

		astTracker = new AsteroidSequenceTracker();
		ufoTracker = new SaucerTracker();
		shipTracker = new ShipTracker();
	}

	public void transitState(int s)
	{
		state = s;
		astTracker.reset();
		ufoTracker.reset();
		shipTracker.reset();
	}

	/**
	 * Decodes one frame of vector RAM into shots, ship, saucer, asteroids and lives; objects are
	 * only collected while state is 3.
	 */
	public void interpretFrame(FramePacket fp)
	{
		int frameNo = fp.getRealFrameNo();
	
		// Reset the asteroid tracker if it has lost synchronization
		if (!astTracker.isInSync()) {
			System.out.println("!!!!!!!!!! RESYNCHRONIZING !!!!!!!!!!");
			astTracker.reset();
		}

		// The trackers are started even outside the game so their frame numbers stay current.
		astTracker.start(frameNo);
		ufoTracker.start(frameNo);
		shipTracker.start(frameNo);

		// Clear status until evaluation is over
		status.clear();

		if (state != Engine.STATE_PLAYING)					// not in-game?
			return;

		// Clear all shots; the ones still on screen are detected again
		shots.clear();

		// Lives are counted again below
		lifeCount = 0;

		int pc = 0;
		// Initial instruction has to be a JMPL to one of the two
		// vector RAM buffers. If it is not, something went wrong.
		int w = fp.getRamAt(pc++);
		if (w != 0xE001 && w != 0xE201) {
			System.err.println(String.format(
					"Bad instruction in vector RAM[0]: %04x", w));
			return;
		}
		// Which of the two buffers the first JMPL targets is passed on as thrust enable.
		shipTracker.setThrustEnable(w == 0xE001);


		// Scan vector RAM, look for vectors
		// Current program counter: pc
		int dx = 0, dy = 0;
		int px = 0, py = 0;
		int b = 0, s = 0;

		// Runs until an end-of-frame, RTSL or JMPL word; every other word is consumed and scanning
		// continues.
		while (true) {
			w = fp.getRamAt(pc++);

			// D15-D12 is the high nibble
			switch (w >> 12) {
			case 0x0:		// VCTR
			case 0x1:
			case 0x2:
			case 0x3:
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x7:
			case 0x8:
			case 0x9: {
				int w2 = fp.getRamAt(pc++);
				dy = w & 0x3ff; dx = w2 & 0x3ff;
				// D10 of each word is the sign of dy or dx
				if ((w & 0x400) != 0)
					dy = -dy;
				if ((w2 & 0x400) != 0)
					dx = -dx;
				b = w2 >> 12;		// D15-D12 of w2 is brightness
				// A zero-length vector at full brightness 15 is taken as a shot, at the last
				// absolute position scaled by 8.
				if (dx == 0 && dy == 0 && b == 15) {
					Shot shot =
						new Shot(new Position(px << 3, py << 3));
					shots.add(shot);
				} else if (w >> 12 == 6 && b == 12 &&
						dx != 0 && dy != 0) {
					shipTracker.trackShip(px, py, dx, dy,
							fp.getKeys() & FrameProcessor.KEY_MASK);
				}
				break;
			}
			case 0xa: {		// absolute position and scale
				int w2 = fp.getRamAt(pc++);
				py = w & 0x3ff; px = w2 & 0x3ff;
				// The scale s set here applies to every following JSRL until the next absolute
				// position.
				s = w2 >> 12;
				break;
			}
			case 0xb:		// end of frame
				// Scanning is finished - dump status
				status.clear();
				// Add asteroids
				astTracker.cleanup();
				astTracker.getAsteroids(asteroids, false);
				status.addAsteroids(asteroids);
				status.addShots(shots);

				// Add saucer and ship
				ufoTracker.cleanup();
				status.setSaucer(ufoTracker.getSaucer());
				shipTracker.cleanup();
				status.setShip(shipTracker.getShip());
				
				// Remember life count
				status.setLifeCount(lifeCount);
				return;
			case 0xc: {		// JSRL
				int w2 = w & 0xfff;
				// Sub 0x852: star background, ignore
				// Sub 0xa78-0xb63: characters
				// Sub 0x880-0x929: asteroids and saucer
				// Sub 0xa6d: remaining life
				if (w2 >= 0x880 && w2 <= 0x929) {
					// Tracked objects: saucer first,
					// otherwise asteroid
					int t = getTargetTypeByAddr(w2);
					// A target the saucer tracker accepts is not also passed to the asteroid
					// tracker.
					if (ufoTracker.trackTarget(px, py, t, s)) {
					} else {
						astTracker.trackTarget(px, py, t, s);
					}
				} else if (w2 >= 0xa78 && w2 <= 0xb63) {
					// Ignore text handling
				} else if (w2 == 0x852) {
					// Ignore: star background
				} else if (w2 == 0xa6d) {
					// Count life
					lifeCount++;
				} else {
					System.err.println(String.format(
					"Unknown vector subroutine %04x", w2));
				}
				break;
			}
			case 0xd:		// RTSL
				System.err.println(String.format(
					"Unexpected RTSL instruction in vector"
					+ " RAM[%03x]", pc - 1));
				return;
			case 0xe:		// JMPL
				System.err.println(String.format(
					"Unexpected JMPL instruction in vector"
					+ " RAM[%03x]", pc - 1));
				return;
			case 0xf:		// ignored
				continue;
			}
		}
	}

	/**
	 * Maps an object subroutine address to a target type; unlisted addresses in the range give -1.
	 */
	private static int getTargetTypeByAddr(int addr)
	{
		switch (addr) {
			case 0x880:
				return 7;
			case 0x896:
				return 6;
			case 0x8b5:
				return 5;
			case 0x8d0:
				return 4;
			case 0x8f3:
				return 0;
			case 0x8ff:
				return 1;
			case 0x90d:
				return 2;
			case 0x91a:
				return 3;
			case 0x929:
				return 8;
		}
		System.out.printf(
			"Invalid address 0x%03x for a target", addr);
		return -1;
	}
}
