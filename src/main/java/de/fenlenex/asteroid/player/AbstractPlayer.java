package de.fenlenex.asteroid.player;

import de.fenlenex.asteroid.engine.AbstractProcessor;
import de.fenlenex.asteroid.engine.Engine;
import de.fenlenex.asteroid.engine.GameStatus;

/**
 * Base of the players: keeps the status and frame number for play(), and
 * skips the frames before the one that waitForFrame asked for.
 */
public abstract class AbstractPlayer extends AbstractProcessor implements Player {

	protected GameStatus status;
	protected int curFrame;
	// play() is skipped on the frames before this one
	private int waitFrame = Integer.MIN_VALUE;

	public AbstractPlayer(Engine engine) {
		super(engine);
	}

	public void initialize() {
		// Clears a wait left over from the previous game.
		waitFrame = Integer.MIN_VALUE;
	}

	public void process(GameStatus aStatus, int frameNo) {
		status = aStatus;
		// Kept on skipped frames too, so play() always sees the latest frame.
		curFrame = frameNo;
		if (frameNo >= waitFrame)
			play();
	}

	/**
	 * play() is not called again before the given frame.
	 */
	protected void waitForFrame(int frameNo) {
		waitFrame = frameNo;
	}

	public abstract void play();
}
