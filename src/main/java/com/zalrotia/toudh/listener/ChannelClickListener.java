package com.zalrotia.toudh.listener;

import com.zalrotia.toudh.model.Channel;

/**
 * Callbacks for when a channel is clicked or long-pressed.
 */
public interface ChannelClickListener {
	public void onChannelClick(Channel channel);
	public void onChannelLongClick(Channel channel);
}
