// A plain stand-in for the game server (an arcade emulator running the game), which these machines
// lack. It is not the game: it speaks the UDP protocol of ../shared/HOST.md on 127.0.0.1 port 1979
// and draws a small, fixed version of its screens (start screen, player announcement, the game,
// game over, high-score entry) from a scene file. No sound, no picture, no randomness, no
// splitting asteroids, no saucer fire, no attract mode. It prints a line for each event.
//
// Run: java stubs/GameServer.java [scene file, default stubs/scene.txt]
// Scene lines: asteroid X Y VX VY TYPE SCALE | saucer X Y VX VY SCALE | lives N
// (X, Y in pixels, VX, VY in 1/8 pixel a frame; '#' starts a comment)

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class GameServer {

	static final int START = 0, ANNOUNCE = 1, GAME = 2, OVER = 3, ENTRY = 4;
	static final int KEY_HYPERSPACE = 0x01, KEY_FIRE = 0x02, KEY_THRUST = 0x04, KEY_RIGHT = 0x08,
			KEY_LEFT = 0x10, KEY_START = 0x20;

	static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ 123456789";
	static final int[] CHAR_ADDR = {
		0xa78, 0xa80, 0xa8d, 0xa93, 0xa9b, 0xaa3, 0xaaa, 0xab3, 0xaba, 0xac1, 0xac7, 0xacd,
		0xad2, 0xad8, 0xadd, 0xae3, 0xaea, 0xaf3, 0xafb, 0xb02, 0xb08, 0xb0e, 0xb13, 0xb1a,
		0xb1f, 0xb26, 0xb2c, 0xb2e, 0xb32, 0xb3a, 0xb41, 0xb48, 0xb4f, 0xb56, 0xb5b, 0xb63
	};
	static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";
	static final int[] SHAPE_ADDR = {0x8f3, 0x8ff, 0x90d, 0x91a};
	// Explosion patterns by type 4..7
	static final int[] EXPLOSION_ADDR = {0x8d0, 0x8b5, 0x896, 0x880};
	// The 37 steps of an explosion: type and scale
	static final int[] EXPLOSION_TYPE = {
		5, 7, 4, 6, 7, 4, 5, 6, 7, 4, 5, 6, 6, 7, 4, 4, 5, 5, 6, 6,
		7, 7, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7
	};
	static final int[] EXPLOSION_SCALE = {
		11, 11, 12, 12, 12, 13, 13, 13, 13, 14, 14, 14, 14, 14, 15, 15, 15, 15, 15, 15,
		15, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	// Ship directions: a quarter of the 64 directions, turned for the other three
	static final int[] RAW_DIR = {
		0, 152, 296, 440, 584, 720, 856, 976, 1088, 1192, 1280, 1360, 1416, 1472, 1504, 1528, 1536
	};

	/** Anything that moves on screen; positions and speeds in 1/8 pixel. */
	static class Thing {
		int x, y, vx, vy, type, scale, step = -1, life;

		Thing(int x, int y, int vx, int vy, int type, int scale) {
			this.x = x; this.y = y; this.vx = vx; this.vy = vy; this.type = type; this.scale = scale;
		}

		void move() {
			x = Math.floorMod(x + vx, 1024 << 3);
			y = 1024 + Math.floorMod(y + vy - 1024, 768 << 3);
		}

		/** True if the other thing lies within r pixels. */
		boolean near(Thing o, int r) {
			int dx = Math.floorMod((o.x - x) / 8 + 512, 1024) - 512;
			int dy = Math.floorMod((o.y - y) / 8 + 384, 768) - 384;
			return dx * dx + dy * dy <= r * r;
		}
	}

	final List<String> scene;
	int frame, screen = START, timer, score, high, lives, away, shipAngle, endTimer, letter, prevKeys;
	String accepted = "";
	Thing ship, saucer;
	List<Thing> rocks = new ArrayList<>(), shots = new ArrayList<>();
	int[] ram = new int[512];
	int n;

	GameServer(List<String> scene) {
		this.scene = scene;
	}

	public static void main(String[] args) throws Exception {
		GameServer game = new GameServer(Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/scene.txt")));
		DatagramChannel ch = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 1979));
		System.out.println("Game server stand-in waiting on 127.0.0.1:1979");
		ByteBuffer in = ByteBuffer.allocate(8);
		SocketAddress client = ch.receive(in);
		ch.configureBlocking(false);
		int keys = in.get(6), ping = in.get(7), acting = 0;
		long next = System.nanoTime();
		while (true) {
			game.step(acting);
			// The newest key packet: its ping goes into this frame, its keys act on the next
			SocketAddress from;
			while ((from = ch.receive(in.clear())) != null) {
				client = from;
				keys = in.get(6);
				ping = in.get(7);
			}
			byte[] data = game.draw();
			data[1025] = (byte) ping;
			ch.send(ByteBuffer.wrap(data), client);
			acting = keys;
			next += 1_000_000_000L / 60;
			long wait = next - System.nanoTime();
			if (wait > 0) {
				Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
			}
		}
	}

	void log(String event) {
		System.out.println(frame + ": " + event);
	}

	void newGame() {
		rocks.clear();
		shots.clear();
		saucer = null;
		lives = 3;
		for (String line : scene) {
			String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
			int[] v = new int[w.length];
			for (int i = 1; i < w.length; i++) {
				v[i] = Integer.parseInt(w[i]);
			}
			if (w[0].equals("asteroid")) {
				rocks.add(new Thing(v[1] << 3, v[2] << 3, v[3], v[4], v[5], v[6]));
			} else if (w[0].equals("saucer")) {
				saucer = new Thing(v[1] << 3, v[2] << 3, v[3], v[4], 8, v[5]);
			} else if (w[0].equals("lives")) {
				lives = v[1];
			}
		}
		ship = new Thing(512 << 3, 512 << 3, 0, 0, 0, 0);
		shipAngle = 0;
		away = 0;
		score = 0;
		endTimer = -1;
	}

	/** One frame of the game, with the keys that act on it. */
	void step(int keys) {
		int pressed = keys & ~prevKeys;
		prevKeys = keys;
		frame++;
		switch (screen) {
		case START:
			if ((keys & KEY_START) != 0) {
				newGame();
				log("game started");
				screen = ANNOUNCE;
				timer = 60;
			}
			break;
		case ANNOUNCE:
			if (--timer == 0) {
				screen = GAME;
			}
			break;
		case GAME:
			play(keys, pressed);
			break;
		case OVER:
			if (--timer == 0) {
				if (score > high) {
					high = score;
					accepted = "";
					letter = 0;
					screen = ENTRY;
				} else {
					screen = START;
				}
			}
			break;
		case ENTRY:
			if ((pressed & KEY_LEFT) != 0) {
				letter = (letter + 1) % LETTERS.length();
			} else if ((pressed & KEY_RIGHT) != 0) {
				letter = (letter + LETTERS.length() - 1) % LETTERS.length();
			} else if ((pressed & KEY_HYPERSPACE) != 0) {
				accepted += LETTERS.charAt(letter);
				log("letter " + LETTERS.charAt(letter) + " accepted");
				letter = 0;
				if (accepted.length() == 3) {
					log("initials entered: " + accepted);
					screen = START;
				}
			}
			break;
		}
	}

	void play(int keys, int pressed) {
		if (away > 0 && --away == 0) {
			ship.x = 512 << 3;
			ship.y = 512 << 3;
		}
		if (away == 0) {
			if ((keys & KEY_LEFT) != 0) {
				shipAngle = (shipAngle + 3) & 0xff;
			} else if ((keys & KEY_RIGHT) != 0) {
				shipAngle = (shipAngle - 3) & 0xff;
			}
			double a = shipAngle * Math.PI / 128;
			// In this stub, thrust sets a fixed speed and moves the ship only while held, unlike
			// the game, where it accelerates the ship and the ship keeps drifting.
			if ((keys & KEY_THRUST) != 0) {
				ship.vx = (int) Math.round(16 * Math.cos(a));
				ship.vy = (int) Math.round(16 * Math.sin(a));
				ship.move();
			}
			if ((pressed & KEY_HYPERSPACE) != 0) {
				ship.vx = 300 << 3;
				ship.vy = 200 << 3;
				ship.move();
				log("hyperspace to (" + (ship.x >> 3) + "," + (ship.y >> 3) + ")");
			}
			if ((pressed & KEY_FIRE) != 0 && shots.size() < 4) {
				Thing shot = new Thing(ship.x, ship.y, (int) Math.round(127 * Math.cos(a)) * 63 / 127,
						(int) Math.round(127 * Math.sin(a)) * 63 / 127, 0, 0);
				shot.life = 60;
				shots.add(shot);
				log("shot fired");
			}
		}
		// An exploding asteroid keeps its slot, where it was last drawn, until its 37 steps ran
		rocks.removeIf(rock -> rock.step >= 0 && ++rock.step == EXPLOSION_TYPE.length);
		shots.removeIf(shot -> {
			shot.move();
			return --shot.life == 0 || hit(shot);
		});
		for (Thing rock : rocks) {
			if (rock.step < 0) {
				rock.move();
			}
		}
		if (saucer != null) {
			saucer.move();
		}
		for (Thing rock : rocks) {
			// In this stub, only asteroids take a life, unlike the game, where colliding with the
			// saucer does too.
			if (away == 0 && rock.step < 0 && rock.near(ship, radius(rock))) {
				log("life lost, " + --lives + " left");
				away = 60;
				if (lives == 0) {
					gameOver();
					return;
				}
			}
		}
		if (rocks.isEmpty() && endTimer < 0) {
			endTimer = 120;
		}
		if (endTimer >= 0 && endTimer-- == 0) {
			gameOver();
		}
	}

	static int radius(Thing rock) {
		return (rock.scale == 0) ? 32 : (rock.scale == 15) ? 16 : 8;
	}

	/** A shot that hits an asteroid starts its explosion; one that hits the saucer removes it. */
	boolean hit(Thing shot) {
		for (Thing rock : rocks) {
			if (rock.step < 0 && shot.near(rock, radius(rock))) {
				rock.step = 0;
				score += (rock.scale == 0) ? 20 : (rock.scale == 15) ? 50 : 100;
				log("asteroid hit, score " + score);
				return true;
			}
		}
		if (saucer != null && shot.near(saucer, 16)) {
			score += (saucer.scale == 15) ? 200 : 1000;
			saucer = null;
			log("saucer hit, score " + score);
			return true;
		}
		return false;
	}

	void gameOver() {
		log("game over, score " + score + ", ship at (" + (ship.x >> 3) + "," + (ship.y >> 3) + ")");
		screen = OVER;
		timer = 60;
	}

	/** The frame's vector RAM, with its frame number. */
	byte[] draw() {
		n = 0;
		add((frame & 1) == 0 ? 0xE001 : 0xE201);
		if (screen != ENTRY) {
			text(100, 876, String.valueOf(score));
			text(480, 876, String.valueOf(high));
		}
		if (screen == START) {
			text(284, 700, "STARTKNOEPFE DRUECKEN");
		} else if (screen == ANNOUNCE) {
			text(420, 600, "SPIELER 1");
		} else if (screen == OVER) {
			text(440, 600, "SPIELENDE");
		} else if (screen == ENTRY) {
			text(100, 700, "IHR ERGEBNIS IST EINES DER ZEHN BESTEN");
			text(100, 650, "BITTE GEBEN SIE IHRE INITIALEN EIN");
			text(100, 600, "ZUR BUCHSTABENWAHL ROTATE DRUECKEN");
			text(100, 550, "WENN BUCHSTABE RICHTIG HYPERSPACE DRUECKEN");
			text(400, 228, accepted + LETTERS.charAt(letter));
		} else {
			for (int i = 0; i < lives; i++) {
				labs(160 + 20 * i, 852, 0);
				add(0xC000 | 0xa6d);
			}
			for (Thing rock : rocks) {
				if (rock.step < 0) {
					labs(rock.x >> 3, rock.y >> 3, rock.scale);
					add(0xC000 | SHAPE_ADDR[rock.type]);
				} else {
					labs(rock.x >> 3, rock.y >> 3, EXPLOSION_SCALE[rock.step]);
					add(0xC000 | EXPLOSION_ADDR[EXPLOSION_TYPE[rock.step] - 4]);
				}
			}
			if (saucer != null) {
				labs(saucer.x >> 3, saucer.y >> 3, saucer.scale);
				add(0xC000 | 0x929);
			}
			if (away == 0) {
				// Two vectors whose difference is the direction of the ship's angle
				int sa = screenAngle(shipAngle), i = sa & 15;
				int dx = RAW_DIR[16 - i], dy = RAW_DIR[i];
				for (int q = 0; q < (sa >> 4); q++) {
					int t = dx;
					dx = -dy;
					dy = t;
				}
				labs(ship.x >> 3, ship.y >> 3, 0);
				vctr(6, dx / 2 + 1, dy / 2 + 1, 12);
				vctr(6, 1 - dx / 2, 1 - dy / 2, 12);
			}
			for (Thing shot : shots) {
				labs(shot.x >> 3, shot.y >> 3, 0);
				vctr(0, 0, 0, 15);
			}
		}
		// Park the beam at the centre, then HALT
		labs(512, 512, 0);
		add(0xB000);
		byte[] data = new byte[1026];
		for (int i = 0; i < n; i++) {
			data[2 * i] = (byte) ram[i];
			data[2 * i + 1] = (byte) (ram[i] >> 8);
		}
		data[1024] = (byte) frame;
		return data;
	}

	/** Which of the 64 drawn directions the angle 0..255 has. */
	static int screenAngle(int a) {
		if (a >= 253 || a < 4) {
			return 0;
		} else if (a < 64) {
			return a / 4;
		} else if (a == 64) {
			return 16;
		} else if (a < 125) {
			return 16 + (a - 61) / 4;
		} else if (a < 132) {
			return 32;
		} else if (a < 192) {
			return 32 + (a - 128) / 4;
		} else if (a == 192) {
			return 48;
		}
		return 48 + (a - 189) / 4;
	}

	void add(int word) {
		ram[n++] = word;
	}

	void labs(int x, int y, int scale) {
		add(0xA000 | y);
		add(scale << 12 | x);
	}

	void vctr(int opcode, int dx, int dy, int brightness) {
		add(opcode << 12 | (dy < 0 ? 0x400 : 0) | Math.abs(dy));
		add(brightness << 12 | (dx < 0 ? 0x400 : 0) | Math.abs(dx));
	}

	/** A text; the digit 0 is drawn as the letter O. */
	void text(int x, int y, String s) {
		labs(x, y, 1);
		for (char c : s.replace('0', 'O').toCharArray()) {
			add(0xC000 | CHAR_ADDR[CHARS.indexOf(c)]);
		}
	}
}
