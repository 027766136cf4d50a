/*
 * Orders channels by ascending category id, so channels of one category end up next to each other.
 */
package com.zalrotia.toudh.ui;

import com.zalrotia.toudh.model.Channel;

import java.util.Comparator;

public class ChannelComparator implements Comparator<Channel> {
	@Override
	public int compare(Channel channel1, Channel channel2) {
		return this.compareChannels(channel1, channel2);
	}

	public int compareChannels(Channel channel1, Channel channel2) {
		// For category ids 2 and 5 the result is -3, which puts channel1 first; equal ids give 0.
		return channel1.getCategoryId() - channel2.getCategoryId();
	}
}
