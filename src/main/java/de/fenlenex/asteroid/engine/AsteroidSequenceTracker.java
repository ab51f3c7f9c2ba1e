package de.fenlenex.asteroid.engine;

import de.fenlenex.asteroid.model.Asteroid;

import java.util.LinkedList;
import java.util.List;

/**
 * Matches objects by their order within a frame. The n-th object reported is expected to belong to
 * the tracker in slot n from the previous frame.
 */
public class AsteroidSequenceTracker {

	public static final int MAX_ASTEROIDS = 28 - 1;
	
	private AsteroidTracker trackers[];
	private int curSlot;
	private int maxSlot;
	private boolean inSync;

	private int curFrame;
	
	private int numObjects;
	
	
	public AsteroidSequenceTracker() {
		super();
		trackers = new AsteroidTracker[MAX_ASTEROIDS];
		reset();
	}
	
	
	public void reset() {
		maxSlot = 0;
		start(0);
	}
	
	public void start(int frameNo) {
		numObjects = 0;
		curSlot = 0;
		inSync = true;
		curFrame = frameNo;

		// Drops trackers whose explosion has run its course before the new frame's objects arrive.
		for (int s=0; s < maxSlot; s++) {
			final AsteroidTracker t = trackers[s];
			if (t != null && t.isExploding()) {
				if (t.getFramesRemaining(curFrame) <= 0) {
					t.dispose();
					trackers[s] = null;
				}
			}
		}
	}
	
	public void trackTarget(int sx, int sy, int type, int size) {
		
		numObjects++;
		
		// Slots grow one per frame object. Past MAX_ASTEROIDS, the object is ignored and sync is
		// marked lost.
		if (curSlot >= maxSlot) {
			if (maxSlot >= MAX_ASTEROIDS) {
				inSync = false;
				System.out.println("Asteroid table overflow");
				System.out.println(dump());
				return;
			}
			else {
				trackers[maxSlot++] = null;
			}
		}

		AsteroidTracker t = trackers[curSlot];
		if (t != null) {
			
			if (t.match(curFrame, sx, sy, type, size)) {
				t.update(sx, sy, type, size);
			}
			else {
				inSync = false;
				System.out.println("AsteroidSequenceTracker out of sync");
				System.out.println(dump());
			}
		}
		else {
			
			// Empty slot: try the next occupied slot before creating a new tracker
			final int nextSlot = getNextSlot(curSlot);
			t = trackers[nextSlot];
			if (t != null) {
				if (t.match(curFrame, sx, sy, type, size)) {
					t.update(sx, sy, type, size);
					// Slots between curSlot and nextSlot are empty, so jumping ahead skips nothing
					// tracked.
					curSlot = nextSlot;
				}
				else {
					t = null;
				}
			}
			if (t == null) {
				if (GameStatus.isExplosionType(type)) {
					System.out.printf("[%d] Spurious explosion detected\n", curSlot);
				}
				trackers[curSlot] = new AsteroidTracker(curFrame, sx, sy, type, size, curSlot);
			}
		}
		
		curSlot++;
	}
	
	
	private int getNextSlot(int slot) {
		for (int s=slot;s<maxSlot;s++) {
			if (trackers[s] != null) return s;
		}
		return slot;
	}
	
	
	public boolean isInSync() {
		return inSync;
	}
	
	
	/**
	 * Fills the given list after clearing it, or creates a new one when null is passed.
	 */
	public List<Asteroid> getAsteroids(List<Asteroid> list, boolean inclExpl) {
		if (list == null) {
			list = new LinkedList<Asteroid>();
		}
		else { 
			list.clear();
		}
		for (int i=0; i < maxSlot; i++) {
			if (trackers[i] != null && (inclExpl || !trackers[i].isExploding())) list.add(trackers[i].getAsteroid());
		}
		return list;
	}
	
	
	public String dump() {
		
		final StringBuilder strb = new StringBuilder ("|");
		for (int s=0;s<maxSlot;s++) {
			if (trackers[s] == null)
				strb.append(" - |");
			else if (trackers[s].isExploding())
				strb.append(" # |");
			else {
				switch (trackers[s].getAsteroid().getType()) {
				case 0: 		strb.append(" 0 |"); break;
				case 1: 		strb.append(" 1 |"); break;
				case 2: 		strb.append(" 2 |"); break;
				case 3: 		strb.append(" 3 |"); break;
				}	
			}
		}
		return strb.toString();
	}
	
	
	/**
	 * The table shrinks to the slots used this frame. A frame with no objects clears every
	 * tracker.
	 */
	public void cleanup() {
		maxSlot = curSlot;
		if (numObjects == 0) {
			cleanTable();
		}
	}
	
	private void cleanTable() {
		for (int s=0;s<maxSlot;s++) {
			AsteroidTracker t = trackers[s];
			if (t != null) {
				t.dispose();
				trackers[s] = null;
			}
		}
		maxSlot = 0;
	}
	
}
