package com.zalrotia.toudh.ui;

import com.zalrotia.toudh.model.Channel;

import java.util.Comparator;

/**
 * Raw Comparator: any object that is not a Channel throws ClassCastException.
 */
public class ChannelComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		return this.compareChannels((Channel) o1, (Channel) o2);
	}

	public int compareChannels(Channel channel1, Channel channel2) {
		// Sorts by category id only; ties stay in input order under a stable sort.
		return channel1.getCategoryId() - channel2.getCategoryId();
	}
}
