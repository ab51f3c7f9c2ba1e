/*
 * Holds an integer 2D vector whose arithmetic returns new instances, except normalize, which
 * changes this vector by passing each component to SimpleMath.normalize with bounds kept in static
 * fields; setNormalization changes those bounds for every instance at once.
 */
package de.fenlenex.asteroid;

import de.fenlenex.asteroid.util.SimpleMath;

/**
 * Simple value class for 2D vectors in screen coordinates.
 */
public class ScreenVector {

    public static final ScreenVector NULL_VECTOR = new ScreenVector(0,0);
    
    /**
     * Default bounds are -4096..4096 for x and -3072..3072 for y.
     */
    protected static int minX = -64 * 64;
    protected static int maxX =  64 * 64;
    protected static int minY = -64 * 48;
    protected static int maxY =  64 * 48;

    protected int x;
    protected int y;
    
    
    
    /**
     * Creates a new 2D vector.
     * 
     * @param dx The x component.
     * @param dy The y component.
     */
    public ScreenVector(int dx, int dy) {
        x = dx;
        y = dy;
    }
    
    
    public final int getX() {
        return x;
    }
    
    public final int getY() {
        return y;
    }
    
    
    public ScreenVector sum(ScreenVector other) {
        return new ScreenVector(x + other.x, y + other.y);
    }
    
    
    public ScreenVector diff(ScreenVector other) {
        return new ScreenVector(x - other.x, y - other.y);
    }
    
    
    public int scalarProduct(ScreenVector other) {
        return (x * other.x) + (y * other.y);
    }
    
    
    /**
     * Example: (3,4) with (2,1) gives 3*1 - 4*2 = -5; the sign tells on which side other lies.
     */
    public int crossProduct2D(ScreenVector other) {
        return (x * other.y) - (y * other.x);
    }
    
    
    public int sqAbs() {
        return (x * x) + (y * y);
    }
    
    
    /**
     * Squares are summed in int like sqAbs, so (3,4) gives sqrt(25) = 5.0.
     */
    public double abs() {
        return Math.sqrt(x * x + y * y);
    }
    
    
    public void normalize() {
        x = SimpleMath.normalize(x, minX, maxX);
        y = SimpleMath.normalize(y, minY, maxY);
    }
    
    
    /**
     * Static, so new bounds apply to all later normalize calls on any vector.
     */
    public static void setNormalization(int minx, int maxx, int miny, int maxy) {
        minX = minx;
        maxX = maxx;
        minY = miny;
        maxY = maxy;
    }
    
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(x).append(",").append(y);
        return str.toString();
    }
    
}
