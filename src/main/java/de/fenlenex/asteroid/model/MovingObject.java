/*
 * Adds a speed vector and a numeric ID to a screen object. update replaces the position and the
 * speed together, and toString prints the position, a semicolon, then the speed.
 */
package de.fenlenex.asteroid.model;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;

public abstract class MovingObject extends ScreenObject {

	private static int nextTargetID = 0;
	
	/**
	 * Each new instance takes the shared counter's current value and then advances it, so IDs run
	 * 0, 1, 2 and so on.
	 */
	protected int targetID = nextTargetID++;
	protected ScreenVector speed = null;
	
	public MovingObject(Position pos) {
		super(pos);
	}

	public int getTargetID() {
		return targetID;
	}
	
	public void update(Position aPos, ScreenVector aSpeed) {
		pos = aPos;
		speed = aSpeed;
	}
	
	public final ScreenVector getSpeed() { return speed;	}
	
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(pos).append(';');
		result.append(speed);
		return result.toString();
	}
}
