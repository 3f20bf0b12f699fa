package com.hh.timeselector.timeutil.datedialog;

/**
 * Stands in for TimeConfig of the outside time selector library com.hh.timeselector (no registry
 * serves it). Only the member the app reads.
 */
public class TimeConfig {

	/**
	 * Ten years of 365 days, in milliseconds.
	 */
	public static final long tenYears = 10L * 365 * 24 * 60 * 60 * 1000;
}
