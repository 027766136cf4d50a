/*
 * Shows channels as rows of the item_tivi layout and forwards taps and long presses on a row to an
 * optional ChannelClickListener. Each row shows the name and description as HTML-parsed text and
 * an image loaded through the shared ImageLoader. getView reads the list passed to the
 * constructor, caches child views in a tag holder for recycled rows, and attaches fresh click
 * handlers on every bind. The listener may be set at any time, since the handlers read the field
 * only when the event fires.
 */
package com.zalrotia.toudh.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrotia.toudh.R;
import com.zalrotia.toudh.listener.ChannelClickListener;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Channel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TiviAdapter extends BaseAdapter{
	private List<Channel> channels = new ArrayList<Channel>();
	private Context context;
	/**
	 * Null until setListener is called; while it is null, clicks and long presses are ignored.
	 */
	private ChannelClickListener listener;
	
	public TiviAdapter(Context context, List<Channel> channels) {
		this.context = context;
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
		// For a position outside the list, List.get throws IndexOutOfBoundsException.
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

	public void setListener(ChannelClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TiviViewHolder holder;
		if(view == null) {
			view = layoutInflater.inflate(R.layout.item_tivi, parent, false);
			holder = new TiviViewHolder();
			holder.name = (TextView) view.findViewById(R.id.text_name);
			holder.root = (RelativeLayout) view.findViewById(R.id.layout_root);
			holder.description = (TextView) view.findViewById(R.id.text_description);
			holder.image = (ImageView) view.findViewById(R.id.image_channel);
			view.setTag(holder);
		}else {
			holder = (TiviViewHolder) view.getTag();
		}
		
		final Channel channel = getChannel(position);
		if(channel == null) {
			view = null;
		}else {
			// Appending an empty string makes a null field display as "null" instead of passing
			// null along.
			String imageUrl = channel.getImageUri() + "";
			holder.name.setText(Html.fromHtml(channel.getName() + ""));
			holder.description.setText(Html.fromHtml(channel.getDescription() + ""));
			ImageLoader.getInstance().displayImage(imageUrl, holder.image, AppController.getInstance().getDisplayImageOptions());
			
			// New handlers are set on every bind so that a recycled row reports the channel it
			// shows now, not the one captured when it was first bound.
			holder.root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onChannelClick(channel);
				}
			});
			
			holder.root.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(listener != null)
						listener.onChannelLongClick(channel);
					// Returning true consumes the long press, so the plain click handler is not
					// also triggered.
					return true;
				}
			});
		}
		
		
		return view;
	}
	
	static class TiviViewHolder {
		private TextView name;
		private TextView description;
		private ImageView image;
		private RelativeLayout root;
	}
}
