/*
 * Feeds a started game with frames of built objects through Rig and checks what the trackers make
 * of them: asteroid speeds and explosions, the saucer across the screen edge, and the ship's
 * angle.
 */
package de.fenlenex.asteroid.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenlenex.asteroid.Frame;
import de.fenlenex.asteroid.Rig;
import de.fenlenex.asteroid.model.Asteroid;
import de.fenlenex.asteroid.model.Saucer;
import de.fenlenex.asteroid.model.Ship;
import org.junit.jupiter.api.Test;

class TrackingTest {

	@Test
	void anAsteroidGetsItsSpeedAndLeavesTheListWhenItExplodes() throws Exception {
		Rig rig = new Rig();
		rig.startGame();
		int x = 0, y = 0;
		for (int i = 0; i < 9; i++) {
			// Positions are pixels times 8: at i 0 x is 800, and at i 8 it is 112 times 8, or 896,
			// so 96 over 8 frames gives a speed of 12; y goes from 4000 to 3960, a speed of -5.
			x = (800 + 12 * i) >> 3;
			y = (4000 - 5 * i) >> 3;
			rig.step(new Frame().object(x, y, 15, 0x8ff), 0);
		}
		Asteroid a = rig.status.getAsteroids().get(0);
		assertEquals("12,-5", a.getSpeed().toString());
		// Scale 15 is medium: 320 >> 1.
		assertEquals(160, a.getRadius());
		// An explosion at step 0 (type 5, scale 11), drawn where the asteroid was, takes it off
		// the list at once.
		rig.step(new Frame().object(x, y, 11, 0x8b5), 0);
		assertTrue(rig.status.getAsteroids().isEmpty());
	}

	@Test
	void anExplosionFirstSeenOffItsSequenceKeepsTheTableInSync() throws Exception {
		Rig rig = new Rig();
		rig.startGame();
		int x = 0, y = 0;
		for (int i = 0; i < 12; i++) {
			Frame f = new Frame();
			if (i < 9) {
				x = (2000 + 10 * i) >> 3;
				y = 300;
				f.object(x, y, 0, 0x8f3);
			} else {
				// (5,12) is no step of the animation; (4,12) and (6,12) are steps 2 and 3
				f.object(x, y, 12, i == 9 ? 0x8b5 : i == 10 ? 0x8d0 : 0x896);
			}
			// A small asteroid moving 9 a frame in y; it is the only one left at the end.
			rig.step(f.object(600, (5000 + 9 * i) >> 3, 14, 0x91a), 0);
			if (i == 9)
				assertTrue(rig.status.getAsteroids().get(0).isExploding());
		}
		assertEquals(1, rig.status.getAsteroids().size());
		assertEquals("0,9", rig.status.getAsteroids().get(0).getSpeed().toString());
	}

	@Test
	void anExplosionAtAScaleOfNoStepIsNotSynchronized() throws Exception {
		Rig rig = new Rig();
		rig.startGame();
		// no step of the animation has scale 5
		assertTrue(rig.step(new Frame().object(300, 300, 5, 0x880), 0));
		// Unmatched, it stays in the list as exploding, and the step goes on.
		assertTrue(rig.status.getAsteroids().get(0).isExploding());
	}

	@Test
	void theSaucerHasItsSizeAndSpeedAcrossTheEdge() throws Exception {
		Rig rig = new Rig();
		rig.startGame();
		rig.step(new Frame().object(1022, 400, 14, 0x929), 0);
		Saucer s = rig.status.getSaucer();
		// Going from 1022 to 0 pixels, x goes from 8176 to 0, which counts as +16 across the
		// 8192-wide edge; y falls by 8.
		rig.step(new Frame().object(0, 399, 14, 0x929), 0);
		assertSame(s, rig.status.getSaucer());
		assertEquals(Saucer.Size.SMALL, s.getSize());
		assertEquals("16,-8", s.getSpeed().toString());
		// The saucer is not counted as an asteroid.
		assertTrue(rig.status.getAsteroids().isEmpty());
		rig.step(new Frame(), 0);
		assertNull(rig.status.getSaucer());
	}

	@Test
	void theShipKeepsItsPositionAndAngleAsItTurns() throws Exception {
		Rig rig = new Rig();
		rig.startGame();
		int[] dx = {1536, 1528, 1504, 1472, 1416}, dy = {0, 152, 296, 440, 584};
		// rotate left held: the angles 0, 3, ..., 18 draw these of the 64 directions
		int[] dir = {0, 0, 1, 2, 3, 3, 4};
		// The ship drifts one pixel a frame, ending at 518, 500, which is 4144, 4000 in eighths.
		for (int i = 0; i < dir.length; i++)
			rig.step(new Frame().ship(512 + i, 500, dx[dir[i]], dy[dir[i]]), FrameProcessor.KEY_LEFT);
		Ship ship = rig.status.getShip();
		assertEquals(18, ship.getAngle());
		assertEquals("4144,4000", ship.getPos().toString());
	}

	@Test
	void theShipTakesAnAngleOfTheDirectionSeenWhereAnotherWasExpected() throws Exception {
		Rig rig = new Rig();
		rig.startGame();
		rig.step(new Frame().ship(512, 500, 1536, 0), 0);
		// direction 5, drawn by the angles 20 to 23
		rig.step(new Frame().ship(512, 500, 1360, 720), 0);
		// The angle taken is the first of the four.
		assertEquals(20, rig.status.getShip().getAngle());
	}
}
