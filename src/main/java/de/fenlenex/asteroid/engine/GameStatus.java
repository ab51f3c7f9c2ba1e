package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.model.Asteroid;
import de.fenlenex.asteroid.model.Saucer;
import de.fenlenex.asteroid.model.Ship;
import de.fenlenex.asteroid.model.Shot;

import java.util.LinkedList;
import java.util.List;

/**
 * What the current frame shows: the objects found by the FrameInterpreter and
 * the texts read by the TextInterpreter.
 */
public class GameStatus {
	private List<Asteroid> asteroids = new LinkedList<Asteroid>();
	private List<Shot> shots = new LinkedList<Shot>();
	private Saucer saucer;
	private Ship ship;
	private int lifeCount;

	private int playerNo;
	// 0 the high score, 1 player 1, 2 player 2
	private int[] scores = new int[3];
	private String initials;

	/**
	 * Explosions are drawn with the types 4..7, asteroids with 0..3.
	 */
	public static boolean isExplosionType(int type)
	{
		return type >= 4 && type <= 7;
	}

	/**
	 * Drops the frame's objects; what the TextInterpreter set stays, as it
	 * runs before the FrameInterpreter clears.
	 */
	public void clear()
	{
		asteroids.clear();
		shots.clear();
		saucer = null;
		ship = null;
		lifeCount = 0;
	}

	public void addAsteroids(List<Asteroid> list)
	{
		// Appends and keeps duplicates, so clear() must run before a frame's objects are added.
		asteroids.addAll(list);
	}

	public void addShots(List<Shot> list)
	{
		shots.addAll(list);
	}

	public List<Asteroid> getAsteroids()
	{
		// This is the live list, not a copy; clear() empties the list a caller holds.
		return asteroids;
	}

	public Saucer getSaucer()
	{
		return saucer;
	}

	public void setSaucer(Saucer s)
	{
		saucer = s;
	}

	public Ship getShip()
	{
		return ship;
	}

	public void setShip(Ship s)
	{
		ship = s;
	}

	public void setLifeCount(int count)
	{
		lifeCount = count;
	}

	public void setPlayerNo(int no)
	{
		playerNo = no;
	}

	public void setScore(int index, int score)
	{
		// Index 0..2 as above; any other index throws ArrayIndexOutOfBoundsException.
		scores[index] = score;
	}

	public String getInitials()
	{
		return initials;
	}

	public void setInitials(String s)
	{
		initials = s;
	}
}
