/*
 * Lists KeyValue entries by name in a popup menu and marks at most one row as selected. The
 * selected position is kept in the adapter, and getView compares it with each row's position while
 * binding. Setting it changes only that field, so rows already on screen keep their old look until
 * they are bound again. Row child views are cached in a holder kept as the view's tag.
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
import com.zalrotia.toudh.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuAdapter extends BaseAdapter{
	private List<KeyValue> items = new ArrayList<KeyValue>();
	private Context context;
	/**
	 * A value of -1 matches no row, because positions start at 0, so initially nothing is shown as
	 * selected.
	 */
	private int selectedPosition = -1;
	
	public PopupMenuAdapter(Context context, List<KeyValue> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		if(items == null)
			return 0;
		return items.size();
	}

	public KeyValue getMenuItem(int position) {
		if(items == null)
			return null;
		return items.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getMenuItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * No redraw is triggered here; the new selection shows only once getView runs again for the
	 * affected rows.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PopupViewHolder holder;
		if(view == null) {
			view = layoutInflater.inflate(R.layout.item_popup_menu, parent, false);
			holder = new PopupViewHolder();
			holder.root = (RelativeLayout) view.findViewById(R.id.layout_root);
			holder.name = (TextView) view.findViewById(R.id.text_name);
			holder.selectedIcon = (ImageView) view.findViewById(R.id.image_selected);
			view.setTag(holder);
		}else {
			holder = (PopupViewHolder) view.getTag();
		}
		
		final KeyValue item = getMenuItem(position);
		if(item == null) {
			view = null;
		}else {
			holder.name.setText(Html.fromHtml(item.getName() + ""));
			
			// Both branches set the root state and the icon visibility, because a recycled row may
			// still carry the selected look from an earlier position.
			if(selectedPosition == position) {
				holder.root.setSelected(true);
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.root.setSelected(false);
				holder.selectedIcon.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	static class PopupViewHolder {
		private TextView name;
		private ImageView selectedIcon;
		private RelativeLayout root;
	}
}
