package de.fenlenex.asteroid.engine;

public abstract class AbstractProcessor implements FrameProcessor {

	private Engine engine;
	private byte keys;

	
	public AbstractProcessor(Engine e) {
		super();
		engine = e;
	}
	
	
	protected Engine getEngine() {
		return engine;
	}

	
	/**
	 * Only bits inside KEY_MASK are set or cleared here; all other bits of the key state stay as
	 * they are.
	 */
	protected void pressKey(byte key) {
		keys |= (key & KEY_MASK);
	}
	
	protected void releaseKey(byte key) {
		keys &= ~(key & KEY_MASK);
	}
	
	protected void releaseKeys() {
		keys = 0x40;
	}

	protected void sendKeys(int frameNo) {
		engine.sendKeys(keys, frameNo);
	}
	
	
}
