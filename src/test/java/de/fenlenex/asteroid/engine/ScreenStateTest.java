/*
 * Checks the state TextInterpreter reads from each screen, from 1 on the start screen to 5 on the
 * initials entry, and that an Engine stops on a packet that holds no frame.
 */
package de.fenlenex.asteroid.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenlenex.asteroid.Frame;
import de.fenlenex.asteroid.Rig;
import de.fenlenex.asteroid.comm.FramePacket;
import org.junit.jupiter.api.Test;

class ScreenStateTest {
	private final GameStatus status = new GameStatus();
	private final TextInterpreter texts = new TextInterpreter(status);

	/**
	 * One interpreter serves all reads, so each assertion sees the state left by the one before
	 * it.
	 */
	private int read(Frame f) {
		texts.interpretFrame(f.packet(0, 0));
		return texts.getState();
	}

	@Test
	void eachScreenGivesItsState() {
		assertEquals(1, read(new Frame().text(100, 876, "1230").text(200, 600, "STARTKNOEPFE DRUECKEN")));
		// A frame without text keeps the state before it: 1 here, and 4 further below.
		assertEquals(1, read(new Frame()));
		assertEquals(2, read(new Frame().text(400, 600, "SPIELER 1")));
		assertEquals(3, read(new Frame().text(100, 876, "40")));
		// a vector's second word (brightness 11: 0xB...) is no instruction
		assertEquals(4, read(new Frame().add(0x6001, 0xB001).text(400, 600, "SPIELENDE")));
		assertEquals(4, read(new Frame()));
		assertEquals(5, read(new Frame().text(100, 700, "BITTE GEBEN SIE IHRE INITIALEN EIN").text(400, 228, "MO")));
		assertEquals("MO", status.getInitials());
	}

	@Test
	void aFrameWithoutJumpEndsTheEngine() throws Exception {
		Rig rig = new Rig();
		assertTrue(rig.step(new Frame().text(200, 600, "STARTKNOEPFE DRUECKEN"), 0));
		// A packet with no frame written into it makes the Engine's main loop return false.
		assertFalse(rig.step(new FramePacket()));
	}
}
