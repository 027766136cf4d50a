package com.zalrotia.toudh.listener;

import com.zalrotia.toudh.model.Channel;

/**
 * Callbacks for when a channel is added or removed.
 */
public interface ChannelClickListener {
	public void onChannelAdded(Channel channel);
	public void onChannelRemoved(Channel channel);
}
