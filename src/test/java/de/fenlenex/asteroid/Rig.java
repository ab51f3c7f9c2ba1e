package de.fenlenex.asteroid;

import de.fenlenex.asteroid.comm.Communicator;
import de.fenlenex.asteroid.comm.FramePacket;
import de.fenlenex.asteroid.comm.KeyPacket;
import de.fenlenex.asteroid.comm.ServerConnection;
import de.fenlenex.asteroid.engine.Engine;
import de.fenlenex.asteroid.engine.GameStatus;
import de.fenlenex.asteroid.player.ModifiedSamplePlayer;

import java.net.SocketException;
import java.util.LinkedList;
import java.util.List;

/**
 * Test helper: an Engine joined as Main joins it in async mode, fed with built frames; the keys
 * it sends stay in its key queue.
 */
public class Rig {
	public final GameStatus status = new GameStatus();
	public final List<FramePacket> frames = new LinkedList<FramePacket>();
	public final List<KeyPacket> keys = new LinkedList<KeyPacket>();
	public final Engine engine;
	public int frameNo;

	public Rig() throws SocketException {
		// This connection is never connected; frames come only through step().
		Communicator comm = new Communicator(new ServerConnection());
		engine = new Engine(comm, status, 1);
		engine.registerPlayer(new ModifiedSamplePlayer(engine));
		// Both sides share the same lists, so frames added by step() reach the Engine and its keys
		// pile up in keys.
		comm.setQueues(frames, keys);
		engine.setQueues(frames, keys);
		// No Worker runs this Engine, so the test initializes it here and step() calls its main
		// loop.
		engine.workerInitialize();
	}

	/** Feeds the next frame, whose packet echoes the given keys; false when the Engine stops. */
	public boolean step(Frame f, int echoedKeys) {
		return step(f.packet(frameNo, echoedKeys));
	}

	public boolean step(FramePacket fp) {
		// Counts the packets fed; Frame packets are numbered from it.
		frameNo++;
		frames.add(fp);
		return engine.workerMainLoop();
	}

	/** Announces player 1, then starts the game: the next frame is the first of state 3. */
	public void startGame() {
		step(new Frame().text(400, 600, "SPIELER 1"), 0);
	}

	/** The keys queued for the given frame, or -1 if none. */
	public int keysFor(int frame) {
		for (KeyPacket kp : keys)
			if (kp.getTargetFrameNo() == frame)
				return kp.getKeys();
		return -1;
	}
}
