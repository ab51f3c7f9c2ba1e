package de.fenlenex.asteroid.engine;

/**
 * A very simple processor that keeps hitting the start button
 *
 */
public class GameStarter implements FrameProcessor
{
	private Engine engine;
	private boolean started;

	public GameStarter(Engine e)
	{
		engine = e;
	}

	/**
	 * started is reset but never read in process().
	 */
	public void initialize()
	{
		// For simplicity, call the garbage collector now to prevent
		// further lags during other processing operations
		System.gc();
		started = false;
	}

	/**
	 * Sends START on every frame while this processor is active.
	 */
	public void process(GameStatus status, int frameNo)
	{
		engine.sendKeys(FrameProcessor.KEY_START, frameNo);
	}
}
