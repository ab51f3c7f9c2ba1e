package de.fenlenex.asteroid;

/**
 * A position on screen, in the same units as the vectors between positions.
 */
public class Position extends ScreenVector {

    public Position(int x, int y) {
        super(x, y);
    }
    
    
    /**
     * Returns a new vector from this position to the other one (other less this).
     */
    public ScreenVector getDistanceTo(Position other) {
        // From (10,20) to (15,18) this gives (5,-2).
        return other.diff(this);
    }
    
}
