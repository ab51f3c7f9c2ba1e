/*
 * A ship on screen: MovingObject's position and speed, plus the direction it points, kept both as
 * a vector and as a 0..255 angle.
 */
package de.fenlenex.asteroid.model;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;

public class Ship extends MovingObject {

	protected ScreenVector dir;
	/**
	 * The 0..255 angle, as used with SimpleMath.astCos/astSin.
	 */
	protected int angle;

	public Ship(Position pos, ScreenVector dir, int angle) {
		super(pos);
		// A new ship starts at rest; later speeds come only through update.
		this.speed = ScreenVector.NULL_VECTOR;
		this.dir = dir;
		this.angle = angle;
	}

	public void update(Position aPos, ScreenVector aDir, int anAngle, ScreenVector aSpeed) {
		update(aPos, aSpeed);
		dir = aDir;
		angle = anAngle;
	}

	public int getAngle() {
		return angle;
	}

}
