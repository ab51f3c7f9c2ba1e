package de.fenlenex.asteroid.engine;

/**
 * A very simple processor that just waits, for initializition, or for
 * when a game has finished.
 *
 */
public class IdleProcessor implements FrameProcessor
{
	private Engine engine;

	public IdleProcessor(Engine e)
	{
		engine = e;
	}

	public void initialize()
	{
		// For simplicity, call the garbage collector now to prevent
		// further lags during other processing operations
		System.gc();
	}

	/**
	 * Sends no keys on every frame so the game keeps getting input while idle.
	 */
	public void process(GameStatus status, int frameNo)
	{
		engine.sendKeys(FrameProcessor.KEY_NONE, frameNo);
	}
}
