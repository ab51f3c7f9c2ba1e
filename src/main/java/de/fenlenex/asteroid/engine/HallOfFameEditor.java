package de.fenlenex.asteroid.engine;

/**
 * Types the player's initials into the game's high-score entry. The screen
 * shows the letters accepted so far with the one being chosen last; rotate
 * left steps that letter forward, rotate right back, hyperspace accepts it.
 */
public class HallOfFameEditor extends AbstractProcessor {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";

	private String initials;
	// The initials shown when the last key was pressed
	private String pressedOn;
	private boolean keyDown;

	public HallOfFameEditor(Engine e, String initials) {
		super(e);
		this.initials = initials;
	}

	public void initialize() {
		pressedOn = null;
		keyDown = false;
	}

	/**
	 * One key a press: pressed on one frame, released on the next, and the
	 * next press only once the screen shows the change.
	 */
	public void process(GameStatus status, int frameNo) {
		String shown = status.getInitials();
		// Keys are released every frame, so a press lasts a single frame.
		releaseKeys();
		if (keyDown) {
			keyDown = false;
		} else if (shown != null && !shown.isEmpty() && !shown.equals(pressedOn)) {
			// The last character shown is the letter being chosen, at the same index as the one to
			// type.
			int i = shown.length() - 1;
			// Once every letter of initials is typed, nothing more is pressed.
			if (i < initials.length()) {
				int steps = LETTERS.indexOf(initials.charAt(i)) - LETTERS.indexOf(shown.charAt(i));
				// Wanted M (12), shown A (0): 12 steps, at most 27 / 2 = 13, so rotate left.
				// Wanted A, shown M: -12 + 27 = 15, so rotate right.
				steps = (steps + LETTERS.length()) % LETTERS.length();
				if (steps == 0)
					pressKey(KEY_HYPERSPACE);
				else if (steps <= LETTERS.length() / 2)
					pressKey(KEY_LEFT);
				else
					pressKey(KEY_RIGHT);
				pressedOn = shown;
				keyDown = true;
			}
		}
		sendKeys(frameNo);
	}
}
