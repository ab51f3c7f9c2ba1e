/*
 * Plays the game's side of the initials entry against the Engine through Rig and expects MOE to be
 * typed.
 */
package de.fenlenex.asteroid.engine;

import static de.fenlenex.asteroid.engine.FrameProcessor.KEY_HYPERSPACE;
import static de.fenlenex.asteroid.engine.FrameProcessor.KEY_LEFT;
import static de.fenlenex.asteroid.engine.FrameProcessor.KEY_RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fenlenex.asteroid.Frame;
import de.fenlenex.asteroid.Rig;
import org.junit.jupiter.api.Test;

class HallOfFameEditorTest {

	@Test
	void typesTheInitialsIntoTheEntryScreen() throws Exception {
		final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";
		Rig rig = new Rig();
		String accepted = "";
		// letter indexes the letter being chosen; held is the last frame's keys, which the next
		// packet echoes.
		int letter = 0, held = 0;
		// the entry screen as the game shows it, a frame after the keys that changed it
		for (int f = 0; f < 300 && accepted.length() < 3; f++) {
			rig.step(new Frame().text(100, 700, "BITTE GEBEN SIE IHRE INITIALEN EIN")
					.text(400, 228, accepted + letters.charAt(letter)), held);
			int keys = rig.keysFor(f);
			// Only keys newly down act, as in the game: a key held over two frames moves the
			// letter once.
			int pressed = keys & ~held;
			held = keys;
			if ((pressed & KEY_LEFT) != 0)
				letter = (letter + 1) % letters.length();
			if ((pressed & KEY_RIGHT) != 0)
				letter = (letter + letters.length() - 1) % letters.length();
			if ((pressed & KEY_HYPERSPACE) != 0) {
				accepted += letters.charAt(letter);
				// Each accepted letter restarts the choice at A.
				letter = 0;
			}
		}
		assertEquals("MOE", accepted);
	}
}
