/*
 * Fills a list with one row per TrucTiep entry, showing the home and away team names, a time
 * string and two images. The texts are parsed as HTML, and both images are loaded through the
 * shared ImageLoader with the app-wide display options. The adapter reads the list it was given,
 * not a copy, for both counting and binding. Newly inflated rows cache their five child views in a
 * holder stored as the view's tag, and recycled rows take the holder back from that tag.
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
import com.zalrotia.toudh.model.TrucTiep;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LiveAdapter extends BaseAdapter {
	/**
	 * The constructor overwrites this initial list; a null argument gives a count of zero.
	 */
	private List<TrucTiep> matches = new ArrayList<TrucTiep>();
	private Context context;

	public LiveAdapter(Context context, List<TrucTiep> matches) {
		this.context = context;
		this.matches = matches;
	}

	@Override
	public int getCount() {
		if (matches != null)
			return matches.size();
		return 0;
	}

	public TrucTiep getLiveMatch(int position) {
		if (matches == null)
			return null;
		// List.get throws IndexOutOfBoundsException for a position outside the list.
		return matches.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getLiveMatch(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it is not stable when entries move.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LiveViewHolder holder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_tructiep, parent, false);
			holder = new LiveViewHolder();
			holder.name1 = (TextView) view.findViewById(R.id.text_name1);
			holder.name2 = (TextView) view.findViewById(R.id.text_name2);
			holder.time = (TextView) view.findViewById(R.id.text_time);
			holder.image1 = (ImageView) view.findViewById(R.id.image1);
			holder.image2 = (ImageView) view.findViewById(R.id.image2);
			view.setTag(holder);
		} else {
			holder = (LiveViewHolder) view.getTag();
		}

		final TrucTiep liveMatch = getLiveMatch(position);
		if (liveMatch == null) {
			view = null;
		} else {
			// The home team goes in the first name field and the away team in the second, matching
			// image1 and image2 below.
			holder.name1.setText(Html.fromHtml(liveMatch.getHomeTeam()));
			holder.name2.setText(Html.fromHtml(liveMatch.getAwayTeam()));
			holder.time.setText(Html.fromHtml(liveMatch.getTime()));
			// Each image view gets its own URI on every bind, so a recycled row is given the
			// current entry's images.
			ImageLoader.getInstance().displayImage(liveMatch.getImage1(), holder.image1,
					AppController.getInstance().getDisplayImageOptions());
			ImageLoader.getInstance().displayImage(liveMatch.getImage2(), holder.image2,
					AppController.getInstance().getDisplayImageOptions());
		}

		return view;
	}

	/**
	 * Holds the views looked up once per inflated row so that rebinding needs no findViewById
	 * calls.
	 */
	private static class LiveViewHolder {
		private TextView name1;
		private TextView name2;
		private TextView time;
		private ImageView image1;
		private ImageView image2;
	}
}
