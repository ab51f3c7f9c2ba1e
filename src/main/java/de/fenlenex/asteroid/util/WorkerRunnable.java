/*
 * Hooks a Worker calls: initialize, then the main loop while it returns true, then finalize.
 */
package de.fenlenex.asteroid.util;

public interface WorkerRunnable {
	void workerInitialize();

	boolean workerMainLoop();

	void workerFinalize();
}
