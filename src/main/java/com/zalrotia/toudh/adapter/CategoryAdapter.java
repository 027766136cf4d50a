/*
 * Feeds a list widget with one row per Category, showing its name and description as HTML-parsed
 * text beside an image that the shared ImageLoader fetches with the app-wide display options. The
 * adapter keeps the caller's list object itself, so getCount, getCategory and getView all read one
 * live list. getView inflates a row only when no recycled view is passed in, and caches the row's
 * child views in a holder stored as the view's tag so later binds skip the lookups.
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
import com.zalrotia.toudh.model.Category;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this empty list; if null is passed in, the count is zero and every
	 * lookup returns null.
	 */
	private List<Category> categories = new ArrayList<Category>();
	private Context context;
	
	public CategoryAdapter(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
	}
	
	@Override
	public int getCount() {
		if(categories == null)
			return 0;
		return categories.size();
	}

	/**
	 * For a position outside 0 to size minus one, List.get throws IndexOutOfBoundsException.
	 */
	public Category getCategory(int position) {
		if(categories == null)
			return null;
		return categories.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so it does not follow an item that moves within the list.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CategoryViewHolder holder;
		if(view == null) {
			view = layoutInflater.inflate(R.layout.item_kenh, parent, false);
			holder = new CategoryViewHolder();
			holder.name = (TextView) view.findViewById(R.id.text_name);
			holder.description = (TextView) view.findViewById(R.id.text_description);
			holder.image = (ImageView) view.findViewById(R.id.image_channel);
			view.setTag(holder);
		}else {
			holder = (CategoryViewHolder) view.getTag();
		}
		
		final Category category = getCategory(position);
		if(category == null) {
			view = null;
		}else {
			// Appending an empty string turns a null value into the text "null" rather than
			// passing null on.
			String imageUri = category.getImageUri() + "";
			holder.name.setText(Html.fromHtml(category.getName() + ""));
			holder.description.setText(Html.fromHtml(category.getDescription() + ""));
			ImageLoader.getInstance().displayImage(imageUri, holder.image, AppController.getInstance().getDisplayImageOptions());
		}
		
		return view;
	}
	
	static class CategoryViewHolder {
		private TextView name;
		private TextView description;
		private ImageView image;
	}
}
