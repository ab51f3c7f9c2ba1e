package de.fenlenex.asteroid;

import de.fenlenex.asteroid.comm.Communicator;
import de.fenlenex.asteroid.comm.FramePacket;
import de.fenlenex.asteroid.comm.KeyPacket;
import de.fenlenex.asteroid.comm.ServerConnection;
import de.fenlenex.asteroid.engine.Engine;
import de.fenlenex.asteroid.engine.GameStatus;
import de.fenlenex.asteroid.player.ModifiedSamplePlayer;
import de.fenlenex.asteroid.util.Worker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Connects to the game server and plays the given number of games.
 * Arguments: [server host name, default localhost] [number of games, default 1] [async]
 */
public class Main {

    /**
     * The games count reaches the Engine; any third argument other than "async" runs the
     * Communicator on the Engine's thread.
     */
    public static void main(String[] args) throws Exception {
        String server = (args.length > 0) ? args[0] : "localhost";
        // A games argument that is not a number throws NumberFormatException before connecting.
        int games = (args.length > 1) ? Integer.parseInt(args[1]) : 1;
        boolean async = (args.length > 2) && args[2].equals("async");

        ServerConnection conn = new ServerConnection();
        conn.connect(server);
        Communicator comm = new Communicator(conn);
        GameStatus status = new GameStatus();
        Engine engine = new Engine(comm, status, games);
        engine.registerPlayer(new ModifiedSamplePlayer(engine));

        // Engine.sendKeys and the Communicator drop keys without a key queue;
        // without a frame queue the Engine drives the Communicator itself.
        List<KeyPacket> kpQueue = new LinkedList<KeyPacket>();
        List<FramePacket> fpQueue = async ? new LinkedList<FramePacket>() : null;
        comm.setQueues(fpQueue, kpQueue);
        engine.setQueues(fpQueue, kpQueue);

        List<Worker> workers = new ArrayList<Worker>();
        if (async) {
            // Only in async mode does the Communicator get a thread of its own.
            workers.add(new Worker("Communicator", comm));
        }
        workers.add(new Worker("Engine", engine));
        for (Worker w : workers) {
            w.start();
        }
        // Until the Engine has played its games, or a worker has stopped
        while (workers.stream().allMatch(Worker::isAlive)) {
            // Polls every 50 ms; the first worker to stop ends the run for all.
            Thread.sleep(50);
        }
        for (Worker w : workers) {
            w.terminate();
        }
        // The connection is closed only after every worker was told to terminate.
        conn.disconnect();
    }
    
}
