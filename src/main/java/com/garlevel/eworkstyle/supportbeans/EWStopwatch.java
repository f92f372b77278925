/*
 * Measures wall-clock milliseconds between start and stop. Each mutator returns this, so calls can
 * be chained, as in new EWStopwatch().start().
 */
package com.garlevel.eworkstyle.supportbeans;

public class EWStopwatch
{
	private long startTime = -1, stopTime = -1;
	private boolean running = false;
	public EWStopwatch start()
	{
		startTime = System.currentTimeMillis ();
		running = true;
		return this;
	}

	public EWStopwatch stop()
	{
		stopTime = System.currentTimeMillis ();
		running = false;
		return this;
	}

	/**
	 * Returns 0 before any start or after reset. While running, it gives the time so far without
	 * stopping; after stop, it gives the fixed interval.
	 */
	public long getElapsedTime()
	{
		if (startTime == -1)
			return 0;
		if (running)
			return System.currentTimeMillis () - startTime;	
		else
			return stopTime - startTime;
	}

	public EWStopwatch reset()
	{
		startTime = -1;
		stopTime = -1;
		running = false;
		return this;
	}
}
