package de.fenlenex.asteroid;

import de.fenlenex.asteroid.comm.FramePacket;

/**
 * Test helper: writes a frame's vector RAM as the game draws it (see ../shared/HOST.md).
 */
public class Frame {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ 123456789";
	private static final int[] CHAR_ADDR = {
		0xa78, 0xa80, 0xa8d, 0xa93, 0xa9b, 0xaa3, 0xaaa, 0xab3, 0xaba, 0xac1, 0xac7, 0xacd,
		0xad2, 0xad8, 0xadd, 0xae3, 0xaea, 0xaf3, 0xafb, 0xb02, 0xb08, 0xb0e, 0xb13, 0xb1a,
		0xb1f, 0xb26, 0xb2c, 0xb2e, 0xb32, 0xb3a, 0xb41, 0xb48, 0xb4f, 0xb56, 0xb5b, 0xb63
	};
	/**
	 * 512 words fill the 1024 data bytes; adding more throws ArrayIndexOutOfBoundsException.
	 */
	private final int[] words = new int[512];
	private int n;

	public Frame() {
		// Every frame starts with this jump word; ScreenStateTest shows a packet without it ends
		// the Engine.
		add(0xE001);
	}

	public Frame add(int... ws) {
		for (int w : ws)
			words[n++] = w;
		return this;
	}

	public Frame labs(int x, int y, int scale) {
		// The y word, then the scale in the top four bits above x.
		return add(0xA000 | y, scale << 12 | x);
	}

	/** The digit 0 is drawn as the letter O. */
	public Frame text(int x, int y, String s) {
		labs(x, y, 1);
		// CHARS has no 0, hence the replace; any character outside CHARS gives index -1 and
		// throws.
		for (char c : s.replace('0', 'O').toCharArray())
			add(0xC000 | CHAR_ADDR[CHARS.indexOf(c)]);
		return this;
	}

	/** An asteroid, explosion or saucer: its subroutine at the given position and scale. */
	public Frame object(int x, int y, int scale, int sub) {
		return labs(x, y, scale).add(0xC000 | sub);
	}

	/** The ship, drawn with two vectors whose difference is the direction (dx, dy). */
	public Frame ship(int x, int y, int dx, int dy) {
		// With (1536, 0) the vectors are (769, 1) and (-767, 1), whose difference is (1536, 0).
		return labs(x, y, 0).vctr(dx / 2 + 1, dy / 2 + 1).vctr(1 - dx / 2, 1 - dy / 2);
	}

	private Frame vctr(int dx, int dy) {
		return add(6 << 12 | (dy < 0 ? 0x400 : 0) | Math.abs(dy), 12 << 12 | (dx < 0 ? 0x400 : 0) | Math.abs(dx));
	}

	/** Ends the frame (the beam parked at the centre, then HALT) and writes it into a packet. */
	public FramePacket packet(int frameNo, int keys) {
		labs(512, 512, 0).add(0xB000);
		FramePacket fp = new FramePacket();
		byte[] data = fp.getDatagramPacket().getData();
		for (int i = 0; i < n; i++) {
			// Each word goes low byte first.
			data[2 * i] = (byte) words[i];
			data[2 * i + 1] = (byte) (words[i] >> 8);
		}
		// Only the frame number's low byte fits here.
		data[1024] = (byte) frameNo;
		fp.setRealFrameNo(frameNo);
		fp.setKeys((byte) keys);
		return fp;
	}
}
