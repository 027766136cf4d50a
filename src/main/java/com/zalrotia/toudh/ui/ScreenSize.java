/*
 * Reads the default display's size in pixels once, when the object is built, and stores each
 * dimension reduced by 20. The stored values do not follow later rotation or resizing.
 */
package com.zalrotia.toudh.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenSize {

	private int width = 0;
	private int height = 0;
	private Context context = null;

	@SuppressWarnings("deprecation")
	public ScreenSize(Context context) {
		this.context = context;
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// The same 20-pixel reduction applies to both dimensions; a 720 by 1280 display gives a
		// width of 700 and a height of 1260.
		this.width = displayMetrics.widthPixels - 20;
		this.height = displayMetrics.heightPixels - 20;
	}

	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}
}
