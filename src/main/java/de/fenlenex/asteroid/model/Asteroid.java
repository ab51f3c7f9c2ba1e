package de.fenlenex.asteroid.model;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;

public class Asteroid extends Target {

	/**
	 * The shape 0..3, or an explosion type 4..7.
	 */
	protected int type;
	/**
	 * The scale it is drawn at: 0 large, 15 medium, 14 small.
	 */
	protected int size;

	public Asteroid(Position pos, ScreenVector speed, int type, int size) {
		super(pos, speed);
		this.type = type;
		this.size = size;
	}

	public int getType() {
		return type;
	}

	/**
	 * 320 for a large asteroid, each smaller scale half the one above.
	 */
	public int getRadius() {
		// Scale 15 gives 320 >> 1 = 160, 14 gives 80; 0 needs its own case, as 320 >> 16 would be
		// 0.
		return (size == 0) ? 320 : 320 >> (16 - size);
	}

}
