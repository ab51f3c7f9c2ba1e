package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.comm.Communicator;
import de.fenlenex.asteroid.comm.FramePacket;
import de.fenlenex.asteroid.comm.KeyPacket;
import de.fenlenex.asteroid.player.Player;
import de.fenlenex.asteroid.util.WorkerRunnable;

import java.util.List;
import java.util.ListIterator;

public class Engine implements WorkerRunnable {

	public static final int STATE_UNKNOWN		= 0x00;
	public static final int STATE_WAIT_START	= 0x01;
	public static final int STATE_WAIT_PLAY		= 0x02;
	public static final int STATE_PLAYING		= 0x03;
	public static final int STATE_GAME_OVER		= 0x04;
	public static final int STATE_HIGHSCORE		= 0x05;
	
	public static final int STATE_ERROR			= 99;		// Fehler; Abbruch
	
	
	private Communicator comm;
	int frameCnt;
	private FrameInterpreter frameInterpreter;
	private TextInterpreter textInterpreter;
	private List<FramePacket> fpQueue;
	private List<KeyPacket> kpQueue;
	private int state;
	private FrameProcessor stateHandlers[];
	private GameStatus status;

	private boolean syncComm;
	private int gamesCompleted;
	private int gamesToPlay;
	

	public Engine(Communicator c, GameStatus s, int numGames) {
		super();
		comm = c;
		status = s;
		gamesToPlay = numGames;
		frameInterpreter = new FrameInterpreter(status);
		textInterpreter = new TextInterpreter(status);

		fpQueue = null;
		kpQueue = null;
		syncComm = true;

		state = STATE_UNKNOWN;
		// Indexed by state 0..5. PLAYING and HIGHSCORE stay null until registerPlayer, and
		// entering them earlier falls back to UNKNOWN.
		stateHandlers = new FrameProcessor[6];
		FrameProcessor idle = new IdleProcessor(this);
		stateHandlers[STATE_UNKNOWN	   ] = idle;
		stateHandlers[STATE_WAIT_START ] = new GameStarter(this);
		stateHandlers[STATE_WAIT_PLAY  ] = idle;
		stateHandlers[STATE_PLAYING    ] = null;
		stateHandlers[STATE_GAME_OVER  ] = idle;
		stateHandlers[STATE_HIGHSCORE  ] = null;
	}

	
	
	public void setQueues(List<FramePacket> fpq, List<KeyPacket> kpq) {
		fpQueue = fpq;
		kpQueue = kpq;
	}
	
	public void registerPlayer(Player p) {
		stateHandlers[STATE_PLAYING] = p;
		stateHandlers[STATE_HIGHSCORE] = new HallOfFameEditor(this, p.getInitials());
	}
	
	
	@Override
	public void workerInitialize() {
		gamesCompleted = 0;
		// Without a frame queue, the engine reads frames from the communicator itself.
		syncComm = (fpQueue == null);
		System.out.println("Engine started in " + ((syncComm) ? "synchronous" : "asynchronous") + " mode.");
		frameCnt = 0;
		state = STATE_UNKNOWN;
		System.out.println("Initial state: " + getStateString(state));
		if (syncComm) {
			comm.workerInitialize();
		}
	}


	@Override
	public boolean workerMainLoop() {

		FramePacket fp = (syncComm) ? comm.receiveFramePacket() : getFramePacket();		// blocking wait for frame

		if (fp != null) {
			// In synchronous mode, keys go out right after each frame arrives, before the frame is
			// interpreted.
			if (syncComm) comm.transmitKeyPacket();							// the synchronous way
			int frameNo = fp.getRealFrameNo();

			textInterpreter.interpretFrame(fp);

			int newState = textInterpreter.getState();

			if (newState != state) {
				
				// Must return before indexing stateHandlers, which has no entry for STATE_ERROR
				// (99).
				if (newState == STATE_ERROR) return false;
				// A game counts once, either when it leaves HIGHSCORE or when it leaves GAME_OVER
				// for anything other than HIGHSCORE.
				if (state == STATE_HIGHSCORE || (state == STATE_GAME_OVER && newState != STATE_HIGHSCORE)) {
					gamesCompleted++;
				}
				
				System.out.printf("State transition: %s --> %s\n", getStateString(state), getStateString(newState));
				state = newState;
				frameInterpreter.transitState(state);
				if (stateHandlers[state] != null) {
					comm.flushKeyQueue();
					stateHandlers[state].initialize();
				}
				else {
					System.out.println("ERROR: No FrameProcessor for state " + getStateString(state));
					state = STATE_UNKNOWN;
				}
			}

			frameInterpreter.interpretFrame(fp);
			// Both interpreters are done with fp. It must not be used after recycling.
			comm.recycle(fp);	// no longer needed after interpretation

			if (stateHandlers[state] != null) {
				stateHandlers[state].process(status, frameNo);
			}

			frameCnt++;

			// Returning false stops the worker once gamesToPlay games are done.
			if (gamesCompleted < gamesToPlay) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}


	@Override
	public void workerFinalize() {
		System.out.printf("Engine stopped after %d frames.\n", frameCnt);
	}


	private FramePacket getFramePacket() {
		FramePacket fp = null;
		if (fpQueue != null) {
			synchronized (fpQueue) {
				// Waits in a loop so a wakeup with an empty queue blocks again. An interrupt
				// returns null, which ends the main loop.
				while (fpQueue.isEmpty()) {
					try {
						fpQueue.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
				fp = fpQueue.remove(0);
			}
		}
		return fp;
	}


	/**
	 * Keeps kpQueue sorted by target frame. A packet for a frame already queued only overwrites
	 * that packet's keys, and the unused new packet is returned to the communicator.
	 */
	public void sendKeys(byte keys, int frameNo) {
		if (kpQueue != null) {
			KeyPacket kp = comm.getKeyPacket();
			kp.setKeys(keys);
			kp.setTargetFrameNo(frameNo);
			synchronized (kpQueue) {
				// Fast path: a frame later than the last queued one is simply appended.
				if (!kpQueue.isEmpty() && kpQueue.get(kpQueue.size() - 1).getTargetFrameNo() >= frameNo) {
					ListIterator<KeyPacket> it = kpQueue.listIterator();
					while (it.hasNext()) {
						KeyPacket p = it.next();
						int targetFrameNo = p.getTargetFrameNo();
						if (targetFrameNo == frameNo) {
							p.setKeys(keys);
							break;
						}
						else if (targetFrameNo > frameNo) {
							// Steps back so add() inserts ahead of the first later packet.
							it.previous();
							it.add(kp);
							kp = null;
							break;
						}
					}
				}
				else {
					kpQueue.add(kp);
					kp = null;
				}
			}
			if (kp != null) comm.disposeKeyPacket(kp);
		}
	}
	

	public int getGamesCompleted() {
		return gamesCompleted;
	}
	
	public void dumpKeyQueue() {
		comm.dumpKeyQueue();
	}
	
	
	private static String getStateString(int stateValue) {
		switch (stateValue) {
		case STATE_UNKNOWN:		return "UNKNOWN";
		case STATE_WAIT_START:	return "WAIT_START";
		case STATE_WAIT_PLAY:	return "WAIT_PLAY";
		case STATE_PLAYING:		return "PLAYING";
		case STATE_GAME_OVER:	return "GAME_OVER";
		case STATE_HIGHSCORE:	return "HIGHSCORE";

		default:				return "?????";
		}
	}
	
}
