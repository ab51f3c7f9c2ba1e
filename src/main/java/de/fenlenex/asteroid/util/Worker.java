/*
 * Runs work on its own thread. run calls the runnable's initialize hook, repeats its main loop
 * while that returns true and no stop is requested, then finalizes and notifies a waiter.
 * terminate sets the stop flag, interrupts the thread and waits for that notification. A worker
 * built without a runnable serves as its own, so subclasses override the hooks.
 */
package de.fenlenex.asteroid.util;

public class Worker extends Thread implements WorkerRunnable {
	// Set by terminate, even before run has begun; read by the worker's loop.
	private volatile boolean term = false;
	private WorkerRunnable runnable;

	public Worker(String name) {
		super(name);
		this.runnable = this;
	}

	public Worker(String name, WorkerRunnable runnable) {
		super(name);
		this.runnable = runnable;
	}

	public final void run() {
		runnable.workerInitialize();
		try {
			// An exception ends the loop, but finalize and the notify still run.
			while (!term && runnable.workerMainLoop())
				;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		runnable.workerFinalize();
		synchronized (this) {
			notify();
		}
	}

	public final void terminate() {
		synchronized (this) {
			System.out.println("About to terminate " + getName());
			term = true;
			// The monitor is held from the alive check until wait releases it, so run's notify
			// cannot happen in between.
			if (isAlive()) {
				interrupt();
				try {
					wait();
					System.out.println(getName() + " terminated.");
				} catch (InterruptedException e) {
					// Restores the interrupt status for the caller.
					Thread.currentThread().interrupt();
				}
			} else
				System.out.println(getName() + " had already terminated.");
		}
	}

	protected final boolean mustTerminate() {
		return term;
	}

	public void workerInitialize() {
	}

	public boolean workerMainLoop() {
		System.err.println("Worker " + getName() + ": nothing to do, will terminate immediateley");
		return false;
	}

	public void workerFinalize() {
	}
}
