/*
 * A saucer target whose size, BIG or SMALL, sets its radius and the distance correction used when
 * ranking it against other targets. toString adds the prefix "saucer:" and appends the size.
 */
package de.fenlenex.asteroid.model;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;

public class Saucer extends Target {
	
    public static enum Size {
		BIG {
			public int getDistanceCorrection() {
				return 240;
			}
		},
		SMALL {
			public int getDistanceCorrection() {
				return 60;
			}
		};

		public abstract int getDistanceCorrection();
	};

	protected Size size;

	public Saucer(Position pos, Size size, ScreenVector v) {
		super(pos, v);
		this.size = size;
	}

	public Size getSize() {
		return size;
	}

	/**
	 * Matches getDistanceCorrection: 240 for BIG, 60 for any other size.
	 */
	public int getRadius() {
		return (size.equals(Size.BIG) ? 240 : 60);		
	}
	
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("saucer:").append(super.toString()).append(";");
		result.append(size);
		return result.toString();
	}
}
