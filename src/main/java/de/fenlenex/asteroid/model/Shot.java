/*
 * A shot, made from its position alone; it adds nothing to MovingObject.
 */
package de.fenlenex.asteroid.model;

import de.fenlenex.asteroid.Position;

public class Shot extends MovingObject {

	public Shot(Position pos) {
		super(pos);
	}
}
