/*
 * Holds a screen position. getDistanceTo passes the other object's position to
 * Position.getDistanceTo, and toString prints only the position.
 */
package de.fenlenex.asteroid.model;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;

public class ScreenObject {

	protected Position pos;

	public ScreenObject(Position aPos) {
		pos = aPos;
	}
	
	public final Position getPos() {
		return pos;
	}

	public final void setPos(Position aPos) {
		pos = aPos;
	}

	public final ScreenVector getDistanceTo(ScreenObject other) {
		return pos.getDistanceTo(other.getPos());
	}

	public String toString() {
		return pos.toString();
	}
	
}
