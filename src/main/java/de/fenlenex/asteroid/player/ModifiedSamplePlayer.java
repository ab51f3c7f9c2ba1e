/*
 * Plays one frame on each call to play. It reads the ship, saucer and asteroids from the status
 * and releases all keys. It then picks the best target and presses turn, fire, thrust or
 * hyperspace before sending the keys for the current frame. On the first frame with a ship it runs
 * a short start sequence and sets initialized, and losing the ship clears that flag.
 * getTargetAngle computes an intercept direction, and turnOrFire compares it with the ship's
 * heading using cross products built from SimpleMath's tables. When there are no asteroids, the
 * ship is steered toward the screen centre.
 */
package de.fenlenex.asteroid.player;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.ScreenVector;
import de.fenlenex.asteroid.engine.Engine;
import de.fenlenex.asteroid.model.Asteroid;
import de.fenlenex.asteroid.model.Saucer;
import de.fenlenex.asteroid.model.Ship;
import de.fenlenex.asteroid.util.SimpleMath;

import java.util.List;

public class ModifiedSamplePlayer extends AbstractPlayer {
	
	/**
	 * Upper bound on the sine of the lead angle; targets that would need a larger lead are
	 * skipped.
	 */
	private static final double maxSinPhi = 0.9;
	
	private static final Position centerPos = new Position(4096, 4096);
	
	/**
	 * Set when fire was pressed on the previous aiming frame. The next frame then skips fire, so
	 * while the aim holds, fire is pressed every other frame.
	 */
	private boolean hasFired = false;
    private boolean initialized = false;
	private Ship ship;

	public ModifiedSamplePlayer(Engine engine) {
		super(engine);
	}

	public void play() {
		ship = status.getShip();
		Saucer saucer = status.getSaucer();
		releaseKeys();
		// With no ship, initialized is cleared so the start sequence runs again once a ship
		// appears; the released keys are still sent.
		if (ship == null) {
			initialized = false;
	         sendKeys(curFrame);
			return;
		}
        if (initialized) {
			ScreenVector targetDist = null, targetSpeed = null, targetDir = null;
			// Starting at Integer.MAX_VALUE lets the first reachable target win. If no target is
			// found, the value stays there and the hyperspace test below fails, because 200 * 200
			// is smaller.
			int targetSqdist = Integer.MAX_VALUE;
			int targetRadius = 0;
			List<Asteroid> asteroids = status.getAsteroids();
			for (Asteroid a : asteroids) {
				if (a.isExploding())
					continue;
	         ScreenVector dist = ship.getDistanceTo(a);
	         dist.normalize();
	         // Ranks asteroids by squared distance minus squared radius, so bigger ones count as
	         // nearer. For example, distance 300 and radius 100 give 90000 - 10000 = 80000.
	         int sqdist = dist.sqAbs() - a.getRadius() * a.getRadius();
	         if (sqdist < targetSqdist) {
						ScreenVector dir = getTargetAngle(dist, a.getSpeed());
		            if (dir != null) {
							targetDir = dir;
							targetSqdist = sqdist;
							targetDist = dist;
							targetSpeed = a.getSpeed();
							targetRadius = a.getRadius();
	            }
	         }
			}
			if((saucer != null) && !saucer.isExploding()) {
				ScreenVector dist = ship.getDistanceTo(saucer);
				dist.normalize();
				// The saucer subtracts an unsquared correction, and it wins when one eighth of its
				// score beats the best asteroid. For example, 400000 >> 3 = 50000, which beats
				// 80000; the unshifted score is what gets stored.
				int sqdist = dist.sqAbs() - saucer.getSize().getDistanceCorrection();
				if( (sqdist>>3) < targetSqdist){
					ScreenVector dir = getTargetAngle(dist, saucer.getSpeed());
	            if (dir != null) {
						targetDir = dir;
						targetSqdist = sqdist;
						targetDist = dist;
						targetSpeed = saucer.getSpeed();
						targetRadius = saucer.getRadius();
	            }
				}
			}
         if (targetDist != null && targetSpeed != null && targetDir != null) {
						turnOrFire(targetDir);
						// Thrust only toward targets scoring above 10,000,000, that is, roughly
						// more than 3162 units away.
						if(targetSqdist > 10000000) {
							pressKey(KEY_THRUST);
						}
		} else if (asteroids.isEmpty()) {
            targetDir = ship.getPos().getDistanceTo(centerPos);
            int d = (int)Math.round(targetDir.abs());
            if (d > 1800) {
            	// The heading vector has length about 127, so the cross product is about 127 * d *
            	// sin(angle). The test against d * 10 therefore thrusts only when |sin| < 10/127,
            	// about 4.5 degrees off course.
            	int crossCenter = getCrossProd(ship.getAngle(), targetDir);
                if (crossCenter > 0)
                    pressKey(KEY_LEFT);
                else if (crossCenter < 0)
                    pressKey(KEY_RIGHT);
                if (Math.abs(crossCenter) < d * 10)
                    pressKey(KEY_THRUST);
            }
		}
		// If the nearest target's edge is within 200 units, press hyperspace and release key 28
		// (turn and thrust) to escape.
		int danger = targetRadius + 200;
        if (targetSqdist < danger * danger) {
            pressKey(KEY_HYPERSPACE);
		        releaseKey((byte) 28);
		    }
		    sendKeys(curFrame);
		return;
	} 
     // First frame with a ship: send KEY_LEFT once, release it six frames later and wait two more
     // before aiming begins.
     pressKey(KEY_LEFT);
     sendKeys(curFrame);
     releaseKeys();
     sendKeys(curFrame + 6);
     waitForFrame(curFrame + 8);
     initialized = true;
	}

	private void turnOrFire(ScreenVector targetDir) {
		int shipAngle = ship.getAngle();
		// Headings run from 0 to 255, so & 0xff wraps them; for example, 254 + 3 gives 1. If the
		// product with heading + 3 is not negative, the ship turns left. If the product with
		// heading - 3 is not positive, it turns right. Otherwise the target lies between the two
		// and the ship fires.
		int crossLeft = getCrossProd( (shipAngle+3)&0xff, targetDir);
		if (crossLeft >= 0) {
			pressKey(KEY_LEFT);
			hasFired = false;
		} else {
			int crossRight = getCrossProd((shipAngle-3)&0xff, targetDir); 
			if (crossRight <= 0) {
				pressKey(KEY_RIGHT);
				hasFired = false;
			}
			else {
				if (hasFired) {
					hasFired = false;
					return;
				}
				pressKey(KEY_FIRE);
				hasFired = true;
			}
		}
		
	}

	private int getCrossProd(int angle, ScreenVector targetDir) {
		// Heading vector from the lookup tables; angle must be in the range 0 to 255.
		ScreenVector shipDir = new ScreenVector(SimpleMath.astCos[angle], SimpleMath.astSin[angle]); 
		return shipDir.crossProduct2D(targetDir);
	}

	// Direction to aim at so that a shot hits the moving target, or null if it can't be reached
	private ScreenVector getTargetAngle(ScreenVector targetDist, ScreenVector targetSpeed) {
		// Intercept triangle with a shot speed of 63: sinPhi is the cross product of relative
		// speed and distance divided by 63 times the distance. The aim angle is the target
		// direction minus phi. For example, sinPhi 0.5 gives a 30 degree lead.
		double dVb = 63.0 * targetDist.abs();
		double delta = Math.atan2(targetDist.getY(), targetDist.getX());
		ScreenVector relSpeedVector = targetSpeed.diff(ship.getSpeed());
		double sinPhi = relSpeedVector.crossProduct2D(targetDist) / dVb;

		// Written as a negation so that NaN is rejected too. A zero distance makes the cross
		// product 0 and dVb 0, which gives 0/0.
		if (!(sinPhi <= maxSinPhi && sinPhi >= -maxSinPhi))
			return null;

		double phi = Math.asin(sinPhi);
		double sigma = delta - phi;
		// Aim vector of length about 100, truncated to integers.
		return new ScreenVector((int)(100.0 * Math.cos(sigma)), (int)(100.0 * Math.sin(sigma)));
	}

	public String getInitials() {
		return "MOE";
	}
}
