/*
 * A frame processor that can also report the player's initials.
 */
package de.fenlenex.asteroid.player;

import de.fenlenex.asteroid.engine.FrameProcessor;

public interface Player extends FrameProcessor {
	String getInitials();
	
}
