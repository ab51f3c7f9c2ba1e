package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.Position;

/**
 * A text string found on screen, with the position of its first character.
 */
public class Text {
	private String text;
	private Position pos;

	public Text(String text, Position pos)
	{
		this.text = text;
		this.pos = pos;
	}

	public String getText()
	{
		return text;
	}

	public Position getPos()
	{
		return pos;
	}

	public String toString()
	{
		// Quoted so leading or trailing spaces stay visible.
		return "\"" + text + "\" at " + pos;
	}
}
