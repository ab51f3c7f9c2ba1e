package de.fenlenex.asteroid.player;

import static de.fenlenex.asteroid.engine.FrameProcessor.KEY_FIRE;
import static de.fenlenex.asteroid.engine.FrameProcessor.KEY_LEFT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fenlenex.asteroid.Frame;
import de.fenlenex.asteroid.Rig;
import org.junit.jupiter.api.Test;

class ModifiedSamplePlayerTest {

	@Test
	void turnsTowardAnAsteroidAndFiresOnceAimed() throws Exception {
		// Pointing right with the asteroid above, the ship turns left; pointing up, it fires.
		assertEquals(KEY_LEFT, firstAim(1536, 0));
		assertEquals(KEY_FIRE, firstAim(0, 1536));
	}

	/** The keys of the first aimed frame, with a ship drawn in direction (dx, dy) and an asteroid above it. */
	private int firstAim(int dx, int dy) throws Exception {
		Rig rig = new Rig();
		rig.startGame();
		int first = rig.frameNo;
		for (int i = 0; i <= 8; i++)
			rig.step(new Frame().ship(512, 512, dx, dy).object(512, 700, 0, 0x8f3), 0);
		// the first frame with the ship turns left for six frames to find its angle
		assertEquals(0x40 | KEY_LEFT, rig.keysFor(first));
		assertEquals(0x40, rig.keysFor(first + 6));
		// Keeps the six key bits, dropping the 0x40 bit that every key packet here carries.
		return rig.keysFor(first + 8) & 0x3f;
	}
}
