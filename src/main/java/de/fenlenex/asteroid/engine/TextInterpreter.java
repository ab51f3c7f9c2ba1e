package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.Position;
import de.fenlenex.asteroid.comm.FramePacket;

import java.util.LinkedList;
import java.util.List;

/**
 * Interprets the text in vector frames to guess the game state
 * 
 */
// The game state is guessed from the text on screen:
// 1 start screen, 2 player announcement, 3 playing, 4 game over,
// 5 entering initials, 99 bad frame.
//
public class TextInterpreter {
	List<Text> strings;
	int state;
	
	GameStatus status;

	public TextInterpreter(GameStatus stat)
	{
		status = stat;
		strings = new LinkedList<Text>();
		state = Engine.STATE_UNKNOWN;
	}
	
	public int getState()
	{
		return state;
	}

	/**
	 * Collects text strings from the vector program and decides the game state when the frame
	 * ends; a bad first instruction sets state 99.
	 */
	public void interpretFrame(FramePacket fp)
	{
		int pc = 0;
		// Current program counter: pc
		int px = 0, py = 0;
		int strbx = 0, strby = 0;
		StringBuilder strb = new StringBuilder();
		strings.clear();

		// Initial instruction has to be a JMPL to one of the two
		// vector RAM buffers. If it is not, something went wrong.
		int w = fp.getRamAt(pc++);
		if (w != 0xE001 && w != 0xE201) {
			System.err.println(String.format(
					"Bad instruction in vector RAM[0]: %04x", w));
			state = Engine.STATE_ERROR;
			return;
		}
		
		while (true) {
			w = fp.getRamAt(pc++);
			
			// D15-D12 is the high nibble
			switch (w >> 12) {
			// A new absolute position ends any string being built.
			case 0xa: {		// absolute position
				finalizeText(strb, strbx, strby);
				int w2 = fp.getRamAt(pc++);
				py = w & 0x3ff; px = w2 & 0x3ff;
				break;
			}
			case 0xb:		// end of frame
				// Scanning is finished - determine state
				finalizeText(strb, strbx, strby);
				checkState();
				return;
			case 0xc: {		// JSRL
				int w2 = w & 0xfff;
				// Any non-character subroutine also ends the current string.
				if (w2 < 0xa78 || w2 > 0xb63) {
					// It's no text subroutine; this means
					// the current text string has ended
					finalizeText(strb, strbx, strby);
				} else {
					// Remember the position of the first
					// character of the string
					if (strb.length() == 0) {
						strbx = px;
						strby = py;
					}
					strb.append(getCharByAddr(w2));
				}
				break;
			}
			case 0xd:		// RTSL
				System.err.println(String.format(
					"Unexpected RTSL instruction in vector"
					+ " RAM[%03x]", pc - 1));
				return;
			case 0xe:		// JMPL
				System.err.println(String.format(
					"Unexpected JMPL instruction in vector"
					+ " RAM[%03x]", pc - 1));
				return;
			default:
				// VCTR (opcodes 0-9): its second word holds dx and brightness
				if (w >> 12 <= 9)
					pc++;
				break;
			}
		}
	}

	/**
	 * Empty strings are dropped; the builder is emptied for reuse.
	 */
	private void finalizeText(StringBuilder strb, int sx, int sy) {
		if (strb.length() > 0) {
			String s = strb.toString();
			strb.setLength(0);
			strings.add(new Text(s, new Position(sx, sy)));
		}
	}
	
	/**
	 * The last matching text decides the state; scores are read from row 876, where x selects
	 * score slot 0, 1 or 2.
	 */
	private void checkState() {
		int newState = Engine.STATE_UNKNOWN;
		for (Text t : strings) {
			String s = t.getText().trim();
			int x = t.getPos().getX(), y = t.getPos().getY();
			if (s.startsWith("STARTKNO") || s.startsWith("HOECHSTE")) {
				status.setPlayerNo(0);
				newState = Engine.STATE_WAIT_START;
			}
			else if (s.equals("SPIELENDE")) {
				newState = Engine.STATE_GAME_OVER;
			}
			else if (s.equals("SPIELER 1")) {
				status.setPlayerNo(1);
				newState = Engine.STATE_WAIT_PLAY;
			}
			else if (s.equals("SPIELER 2")) {
				status.setPlayerNo(2);
				newState = Engine.STATE_WAIT_PLAY;
			}
			else if (s.startsWith("IHR ERGE") || s.startsWith("BITTE GE")
					|| s.startsWith("ZUR BUCH") || s.startsWith("WENN BUC")) {
				newState = Engine.STATE_HIGHSCORE;
			}
			else if (y == 876) {
				switch (x) {
				case 480:
					status.setScore(0, parseNumber(s));
					break;
				case 100:
					status.setScore(1, parseNumber(s));
					break;
				case 768:
					status.setScore(2, parseNumber(s));
					break;
				default:
					System.out.println("Undetected: " + t);
					break;
				}
			}
			else if (newState == Engine.STATE_HIGHSCORE && x == 400 & y == 228) {
				status.setInitials(t.getText());
			}
			else if (newState == Engine.STATE_WAIT_START & x == 380 & y <= 668) {
			}
			else
				System.out.println("Undetected: " + t);
		}
		// Without any state text a state 2 turns into 3, every other state stays as it is.
		if (newState == Engine.STATE_UNKNOWN) {
			// No state text: after the player announcement the
			// game is running
			if (state == Engine.STATE_WAIT_PLAY)
				state = Engine.STATE_PLAYING;
		} else
			state = newState;
	}
	
	/**
	 * The letter O is read as digit 0; any other character makes the result -1, and an empty
	 * string gives 0.
	 */
	private int parseNumber(String s) {
		int number = 0;
		for (int i = 0; i < s.length(); i++) {
			int digit = "O123456789".indexOf(s.charAt(i));
			if (digit < 0)
				return -1;
			number = 10 * number + digit;
		}
		return number;
	}
	
	/**
	 * Characters are told apart by their drawing subroutine address; unknown addresses give '?'.
	 */
	private static char getCharByAddr(int addr) {
		switch (addr) {
		case 0xa78:
			return 'A';
		case 0xa80:
			return 'B';
		case 0xa8d:
			return 'C';
		case 0xa93:
			return 'D';
		case 0xa9b:
			return 'E';
		case 0xaa3:
			return 'F';
		case 0xaaa:
			return 'G';
		case 0xab3:
			return 'H';
		case 0xaba:
			return 'I';
		case 0xac1:
			return 'J';
		case 0xac7:
			return 'K';
		case 0xacd:
			return 'L';
		case 0xad2:
			return 'M';
		case 0xad8:
			return 'N';
		case 0xadd:
			return 'O';
		case 0xae3:
			return 'P';
		case 0xaea:
			return 'Q';
		case 0xaf3:
			return 'R';
		case 0xafb:
			return 'S';
		case 0xb02:
			return 'T';
		case 0xb08:
			return 'U';
		case 0xb0e:
			return 'V';
		case 0xb13:
			return 'W';
		case 0xb1a:
			return 'X';
		case 0xb1f:
			return 'Y';
		case 0xb26:
			return 'Z';
		case 0xb2c:
			return ' ';
		case 0xb2e:
			return '1';
		case 0xb32:
			return '2';
		case 0xb3a:
			return '3';
		case 0xb41:
			return '4';
		case 0xb48:
			return '5';
		case 0xb4f:
			return '6';
		case 0xb56:
			return '7';
		case 0xb5b:
			return '8';
		case 0xb63:
			return '9';
		}
		return '?';
	}

}
