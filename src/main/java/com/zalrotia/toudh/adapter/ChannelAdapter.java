/*
 * Binds a list of Channel objects to rows of the same item_kenh layout used for categories: name
 * and description as HTML-parsed text, plus an image loaded through the shared ImageLoader. The
 * count, the lookups and the binding all read the list reference handed to the constructor, which
 * is not copied. Recycled rows reuse the child views cached in their tag holder, so only newly
 * inflated rows pay for findViewById.
 */
package com.zalrotia.toudh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotia.toudh.R;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Channel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter{
	private List<Channel> channels = new ArrayList<Channel>();
	private Context context;
	
	public ChannelAdapter(Context context, List<Channel> channels) {
		this.context = context;
		// Edits the caller later makes to this list are seen on the next getCount or getView.
		this.channels = channels;
	}
	
	@Override
	public int getCount() {
		if(channels == null)
			return 0;
		return channels.size();
	}

	public Channel getChannel(int position) {
		if(channels == null)
			return null;
		// List.get throws for a position outside the list's range.
		return channels.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ChannelViewHolder holder;
		if(view == null) {
			// A row is inflated only when the widget has no recycled view to hand over.
			view = layoutInflater.inflate(R.layout.item_kenh, parent, false);
			holder = new ChannelViewHolder();
			holder.name = (TextView) view.findViewById(R.id.text_name);
			holder.description = (TextView) view.findViewById(R.id.text_description);
			holder.image = (ImageView) view.findViewById(R.id.image_channel);
			view.setTag(holder);
		}else {
			holder = (ChannelViewHolder) view.getTag();
		}
		
		final Channel channel = getChannel(position);
		if(channel == null) {
			view = null;
		}else {
			// Unlike the other adapters, the values go to fromHtml and the loader as they are,
			// with no empty string appended.
			String imageUri = channel.getImageUri();
			holder.name.setText(Html.fromHtml(channel.getName()));
			holder.description.setText(Html.fromHtml(channel.getDescription()));
			ImageLoader.getInstance().displayImage(imageUri, holder.image, AppController.getInstance().getDisplayImageOptions());
		}
		
		return view;
	}
	
	static class ChannelViewHolder {
		private TextView name;
		private TextView description;
		private ImageView image;
	}
}
