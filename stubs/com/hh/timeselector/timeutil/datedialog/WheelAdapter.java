package com.hh.timeselector.timeutil.datedialog;

/**
 * Stands in for the wheel adapter type of the outside time selector library com.hh.timeselector (no
 * registry serves it): what a wheel reads from its adapter.
 */
public interface WheelAdapter {

	int getItemsCount();

	/** The text of the item at index, or null outside 0..getItemsCount()-1. */
	String getItem(int index);

	/** The length of the longest item text, for sizing the wheel. */
	int getMaximumLength();
}
