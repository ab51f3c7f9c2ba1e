package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;
import de.fenlenex.asteroid.model.Asteroid;
import de.fenlenex.asteroid.util.SimpleMath;

public class AsteroidTracker {

	/**
	 * Positions and speeds carry 3 fraction bits, so screen x 100 is stored as 800.
	 */
	private static final int FLOAT_PREC = 3;

	private int xBuf[];
	private int yBuf[];
	private int bufPos;

	private int baseFrame;
	private int curFrame;
	private int px;
	private int py;
	private int vx;
	private int vy;
	private int sqTol;
	private Position pos;
	private ScreenVector speed;
	private int type;
	private int size;
	private int slot;

	private Asteroid asteroid;
	
	private Explosion explosion;


	
	public AsteroidTracker(int frameNo, int sx, int sy, int type, int size, int slot) {
		super();

		// Nine samples span 8 frames. The pixel difference over 8 frames equals the per-frame
		// speed in eighths, so a move of 12 pixels gives vx = 12, which is 1.5 pixels per frame.
		xBuf = new int[9];
		yBuf = new int[9];

		this.baseFrame = frameNo;
		this.curFrame = frameNo;
		this.xBuf[0] = sx;
		this.yBuf[0] = sy;
		bufPos = 1;

		this.px = sx << FLOAT_PREC;
		this.py = sy << FLOAT_PREC;
		this.vx = 0;
		this.vy = 0;
		// A squared tolerance of 128 (about 11 pixels) applies while speed is unknown. It tightens
		// to 2 once the speed is measured.
		this.sqTol = 128;
		this.pos = null;
		this.speed = ScreenVector.NULL_VECTOR;

		this.type = type;
		this.size = size;
		this.slot = slot;

		this.explosion = null;

		// The asteroid must exist before startExplosion, which flags it.
		asteroid = new Asteroid(getPos(), this.speed, this.type, this.size);
		
		if (GameStatus.isExplosionType(type)) startExplosion(sx, sy, type, size);
	}

	
	public void dispose() {
		asteroid = null;
	}

	
	public ScreenVector getSpeed() {
		return speed;
	}

	public Position getPos() {
		if (pos == null) {
			pos = new Position(px, py);
		}
		return pos;
	}

	public Asteroid getAsteroid() {
		return asteroid;
	}


	public boolean match(int frameNo, int sx, int sy, int newType, int newSize) {

		curFrame = frameNo;
		boolean isExplosion = GameStatus.isExplosionType(newType);
		if (isExplosion) {
			if (explosion != null) {
				return explosion.match(curFrame, sx, sy, newType, newSize);
			}
			else {
				// An explosion with no prior explosion must appear at the last stored pixel, with
				// no extrapolation.
				final int x = px >> FLOAT_PREC;
				final int y = py >> FLOAT_PREC;
				if (sx != x || sy != y) {
					System.out.printf("[%d] Explosion seen at (%d,%d) but Asteroid expected at (%d,%d)\n", slot, sx, sy, x, y);
					return false;
				}
			}
		}
		else {
			if (newType == type) {

				if (newSize != size) return false;

				int x = px + vx * (curFrame - baseFrame);
				// The prediction is normalized to the playfield bounds used throughout, x 0..1024
				// and y 128..896.
				x = SimpleMath.normalize(x >> FLOAT_PREC, 0, 1024);
				int y = py + vy * (curFrame - baseFrame);
				y = SimpleMath.normalize(y >> FLOAT_PREC, 128, 896);

				int dx = SimpleMath.normalize(sx - x, -512, 512);
				int dy = SimpleMath.normalize(sy - y, -384, 384);

				if (dx * dx + dy * dy > sqTol) {
					return false;
				}
			}
			else {
				return false;
			}
		}

		return true;
	}


	public void update(int sx, int sy, int newType, int newSize) {

		if (GameStatus.isExplosionType(newType)) {
			if (explosion == null) {
				startExplosion(sx, sy, newType, newSize);
			}
		}
		else {
			if (explosion == null) {
				updatePosition(sx, sy); 
			}
			else {
				System.out.printf("[%d] Asteroid was already exploding, but is not now\n", slot);
			}
		}

		asteroid.update(getPos(), speed);
	}

	
	public int getFramesRemaining(int frameNo) {
		return (explosion != null) ? explosion.getFramesRemaining(frameNo) : Integer.MAX_VALUE;
	}

	
	public boolean isExploding() {
		if (explosion != null) return true;
		return false;
	}
	
	
	private void updatePosition(int sx, int sy) {

		if (bufPos < xBuf.length) {

			// Samples must come from consecutive frames. After a gap, recording restarts with this
			// sample at index 0.
			if (curFrame != baseFrame + bufPos) {

				// Frame sequence interrupted; reset recording

				bufPos = 0;
				baseFrame = curFrame;
			}
			xBuf[bufPos] = sx;
			yBuf[bufPos] = sy;

			px = sx << FLOAT_PREC;
			py = sy << FLOAT_PREC;

			if (++bufPos >= xBuf.length) {		// Now ready?

				vx = SimpleMath.normalize(xBuf[xBuf.length-1] - xBuf[0], -512, 512);
				vy = SimpleMath.normalize(yBuf[yBuf.length-1] - yBuf[0], -384, 384);

				adjustPosition();
				
				baseFrame = curFrame;
				speed = new ScreenVector(vx, vy);

				sqTol = 2;
			}
		} else {
		    // Once speed is known, position is extrapolated from it and the observed pixel is no
		    // longer stored.
		    px = SimpleMath.normalize(px + vx * (curFrame - baseFrame), 0, 1024 << FLOAT_PREC);
		    py = SimpleMath.normalize(py + vy * (curFrame - baseFrame), 128 << FLOAT_PREC, 896 << FLOAT_PREC);
			baseFrame = curFrame;			
		}

		pos = null;
	}


	/**
	 * Finds the fraction 0..7 for which stepping back by the speed reproduces every recorded
	 * pixel. x and y are searched independently. If none fits, the fraction stays 0.
	 */
	private void adjustPosition() {
		boolean foundX = false;
		boolean foundY = false;
		for (int offs=0; offs<(1 << FLOAT_PREC); offs++) {
			if (!foundX) {
				if (backtrack(vx, offs, xBuf, 0, 1024 << FLOAT_PREC)) {
					px += offs;
					foundX = true;
				}
			}
			if (!foundY) {
				if (backtrack(vy, offs, yBuf, 128 << FLOAT_PREC, 896 << FLOAT_PREC)) {
					py += offs;
					foundY = true;
				}
			}
			if (foundX && foundY) return;
		}
		System.out.printf("[%d] Co-ordinate backtracking failed\n", slot);
	}

	
	/**
	 * Wraps by the range width at most once per step.
	 */
	private boolean backtrack(int v, int offs, int buf[], int min, int max) {
		int p = (buf[buf.length-1] << FLOAT_PREC) + offs;
		for (int i=buf.length-2;i>=0;i--) {
			p -= v;
			if (p < min) {
				p += max - min;
			}
			else if (p >= max) {
				p -= max - min;
			}
			if ((p >> FLOAT_PREC) != buf[i]) return false;
		}
		return true;
	}
	
	
	private void startExplosion(int sx, int sy, int type, int size) {
		vx = 0;
		vy = 0;
		speed = ScreenVector.NULL_VECTOR;
		explosion = new Explosion(curFrame, sx, sy, type, size);
		asteroid.setExploding(true);

		// A negative index means the explosion sequence could not be placed, so the tracker is not
		// treated as exploding.
		if (explosion.getIndex() < 0) {
			System.out.printf("[%d] Unable to synchronize explosion sequence\n", slot);
			explosion = null;
		}
	}

}
