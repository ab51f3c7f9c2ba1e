/*
 * Runs Main end to end against a UDP game server on loopback. It checks that Main presses START
 * and returns after one game in both modes, and that it returns when the server stops answering.
 * It also checks that a Worker stopped right after start still ends.
 */
package de.fenlenex.asteroid;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenlenex.asteroid.comm.ServerConnection;
import de.fenlenex.asteroid.engine.FrameProcessor;
import de.fenlenex.asteroid.util.Worker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class MainTest {
	/**
	 * Written by the server thread and read by the test thread.
	 */
	private volatile boolean startPressed;

	/**
	 * The game server on loopback: answers each key packet with the next frame (start screen until
	 * START, SPIELER 1, the game, SPIELENDE, start screen), silent after the given number of
	 * answers; it ends once no key packet came for 1.5 s.
	 */
	private Thread server(int answers) throws IOException {
		// Bound before the thread starts, so the port is open before Main sends its first key
		// packet.
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", ServerConnection.SERVER_PORT));
		// When no key packet comes for 1.5 s, receive throws, which leaves the loop and closes the
		// socket.
		socket.setSoTimeout(1500);
		Thread server = new Thread(() -> {
			int frame = 0, started = -1;
			try (socket) {
				while (true) {
					DatagramPacket in = new DatagramPacket(new byte[8], 8);
					socket.receive(in);
					if (started < 0 && (in.getData()[6] & FrameProcessor.KEY_START) != 0) {
						startPressed = true;
						started = frame;
					}
					// Past the limit it still receives, so only the timeout ends it, but it
					// answers nothing.
					if (frame >= answers)
						continue;
					// Frames since START decide the screen: t 0..9 announce player 1, 10..19 show
					// only the score, 20..29 show SPIELENDE, and from 30 on the start screen shows
					// again.
					int t = frame - started;
					Frame f = new Frame().text(100, 876, "0");
					if (started < 0 || t >= 30)
						f.text(284, 700, "STARTKNOEPFE DRUECKEN");
					else if (t < 10)
						f.text(420, 600, "SPIELER 1");
					else if (t >= 20)
						f.text(440, 600, "SPIELENDE");
					byte[] data = f.packet(frame++, 0).getDatagramPacket().getData();
					// Echoes byte 7 of the key packet into the frame.
					data[1025] = in.getData()[7];
					socket.send(new DatagramPacket(data, data.length, in.getSocketAddress()));
				}
			} catch (IOException e) {
				// no key packet for 1.5 s: the program has ended
			}
		});
		server.start();
		return server;
	}

	@ParameterizedTest
	@ValueSource(strings = {"sync", "async"})
	void startsAGameAndReturnsAfterIt(String mode) throws Exception {
		Thread server = server(Integer.MAX_VALUE);
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> Main.main(new String[] {"localhost", "1", mode}));
		server.join();
		assertTrue(startPressed);
	}

	@Test
	void endsWhenTheServerFallsSilent() throws Exception {
		Thread server = server(5);
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Main.main(new String[] {"localhost", "1"}));
		server.join();
	}

	@Test
	void aWorkerTerminatedAsItStartsStops() {
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			for (int i = 0; i < 20; i++) {
				// Its loop never ends by itself, so only terminate can stop it; twenty rounds give
				// terminate several chances to meet a thread that is still starting.
				Worker w = new Worker("busy") {
					public boolean workerMainLoop() {
						return true;
					}
				};
				w.start();
				w.terminate();
			}
		});
	}
}
