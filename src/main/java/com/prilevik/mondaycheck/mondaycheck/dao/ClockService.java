/*
 * Passes the given ClockInfo to its own update method and adds nothing else.
 */
package com.prilevik.mondaycheck.mondaycheck.dao;

public class ClockService {
	public void update(ClockInfo clock)
	{
		clock.update();
	}
}
