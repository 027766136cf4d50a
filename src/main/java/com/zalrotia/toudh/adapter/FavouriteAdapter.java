/*
 * Shows the user's favourite channels, one row each, using the item_favourite layout with a name,
 * a description and a remotely loaded image. The constructor stores the favourites list by
 * reference, and getCount, getChannel and getView all read that list. Rows are inflated only when
 * no recycled view is supplied. Their child views are cached in a holder kept as the view's tag,
 * and each bind overwrites all three views, so a recycled row shows none of its earlier data.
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

public class FavouriteAdapter extends BaseAdapter{
	private List<Channel> channels = new ArrayList<Channel>();
	private Context context;
	
	public FavouriteAdapter(Context context, List<Channel> favourites) {
		this.context = context;
		// If null is passed, getCount reports zero and getChannel returns null.
		this.channels = favourites;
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
		return channels.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the index, so it changes when items are reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FavouriteViewHolder holder;
		if(view == null) {
			view = layoutInflater.inflate(R.layout.item_favourite, parent, false);
			holder = new FavouriteViewHolder();
			holder.name = (TextView) view.findViewById(R.id.text_name);
			holder.description = (TextView) view.findViewById(R.id.text_description);
			holder.image = (ImageView) view.findViewById(R.id.image_channel);
			view.setTag(holder);
		}else {
			holder = (FavouriteViewHolder) view.getTag();
		}
		
		final Channel channel = getChannel(position);
		if(channel == null) {
			view = null;
		}else {
			// Concatenating with an empty string makes a null field show as the text "null".
			String imageUrl = channel.getImageUri() + "";
			holder.name.setText(Html.fromHtml(channel.getName() + ""));
			holder.description.setText(Html.fromHtml(channel.getDescription() + ""));
			// The same ImageView is given the new URI on each bind, so a recycled row points at
			// the current channel's image.
			ImageLoader.getInstance().displayImage(imageUrl, holder.image, AppController.getInstance().getDisplayImageOptions());
		}
		
		return view;
	}
	
	static class FavouriteViewHolder {
		private TextView name;
		private TextView description;
		private ImageView image;
	}
}
