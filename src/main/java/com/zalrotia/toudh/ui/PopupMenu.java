/*
 * Builds a drop-down popup holding a list of key-value items, shown below an anchor view. The
 * constructor inflates the popup_menu layout and creates a focusable PopupWindow whose width
 * depends on the SDK version. It then attaches a PopupMenuAdapter over the items to the layout's
 * list. createPopup must run before setupAdapter, since it assigns listView. Callers reach the
 * list and the window through the getters, and selectItemAt marks one row through the adapter.
 */
package com.zalrotia.toudh.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalrotia.toudh.R;
import com.zalrotia.toudh.adapter.PopupMenuAdapter;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.KeyValue;

import java.util.List;

public class PopupMenu {
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	private List<KeyValue> items = null;
	private ListView listView = null;
	private PopupMenuAdapter adapter = null;

	public PopupMenu(Activity activity, List<KeyValue> items) {
		this.activity = activity;
		this.items = items;
		createPopup();
		setupAdapter();
	}

	public ListView getListView() {
		return listView;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	private void createPopup() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(
				R.layout.popup_menu,
				(ViewGroup) activity.findViewById(R.id.layout_root));
		int sdkVersion = AppController.getInstance().getSdkVersion();
		// Below API level 14 the width is a fixed 300 pixels; otherwise it is half the ScreenSize
		// width plus 10, so a display 1080 pixels wide (ScreenSize reports 1060) gives 540.
		if (sdkVersion < 14) {
			// The final true makes the window focusable, so it receives key events while shown.
			popupWindow = new PopupWindow(layout, 300,
					LayoutParams.WRAP_CONTENT, true);
		} else {
			ScreenSize screenSize = new ScreenSize(activity);

			popupWindow = new PopupWindow(layout, screenSize.getWidth() / 2
					+ 10, LayoutParams.WRAP_CONTENT, true);
		}

		// A background drawable is set so the outside-touch setting below can dismiss the popup on
		// a touch outside it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(layout);
		listView = (ListView) layout.findViewById(R.id.list_menu);
	}

	private void setupAdapter() {
		adapter = new PopupMenuAdapter(activity, items);
		// listView must already be set by createPopup, or this call fails.
		listView.setAdapter(adapter);
	}

	public void showBelow(View anchor) {
		// Shows the popup at the anchor's lower-left corner.
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Marks the entry at position as the current one and redraws; the items list stays as it is.
	 */
	public void selectItemAt(int position) {
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
	}
}
