/*
 * Base for moving objects that can be shot. The constructor sets the speed, which MovingObject
 * leaves null, and clears the exploding flag. Each subclass supplies a radius.
 */
package de.fenlenex.asteroid.model;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;

public abstract class Target extends MovingObject {

	boolean exploding;

	public Target(Position pos, ScreenVector speed) {
		super(pos);
		this.speed = speed;
		this.exploding = false;
	}

	
	public boolean isExploding() {
		return exploding;
	}
	
	public void setExploding(boolean exploding) {
		this.exploding = exploding;
	}

	public abstract int getRadius();
	
}
