/*
 * Lists channel categories and keeps the user's favourite channels in a left sliding menu.
 * onCreate stores the static instance, then runs setupList and setupSlidingMenu, which reads
 * favourites from the database and inflates the menu list. Only then does it call loadCategories,
 * because loadFavourites needs both of those. Tapping a category opens DanhSachKenhActivity,
 * tapping a favourite opens ActivityPlay, and a long press offers deletion, which removes the row
 * from the database and from the visible list. Home toggles the menu, and Back closes an open menu
 * before it closes the screen.
 */
package com.zalrotia.toudh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrotia.toudh.R;
import com.zalrotia.toudh.adapter.CategoryAdapter;
import com.zalrotia.toudh.adapter.ChannelAdapter;
import com.zalrotia.toudh.database.FavouriteChannel;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Category;
import com.zalrotia.toudh.model.Channel;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;

public class ActivityTV extends BaseActivity {

	private ListView listView;
	private ArrayList<Channel> channels;
	private ChannelAdapter channelAdapter;
	private CategoryAdapter categoryAdapter;
	private ArrayList<Category> categories;
	private SlidingMenu slidingMenu;
	private ArrayList<FavouriteChannel> favourites;
	private ListView favouriteListView;
	private static ActivityTV instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tivi);
		// Set before any setup, so getInstance returns this activity even while the rest of
		// onCreate is still running.
		instance = ActivityTV.this;
		setupList();
		setupSlidingMenu();
		loadCategories();
		setupItemClick();
	}
	
	/**
	 * Returns the activity stored by the most recent onCreate, or null if none has run yet.
	 */
	public static ActivityTV getInstance() {
		return instance;
	}

	private void setupList() {
		listView = (ListView) findViewById(R.id.list_content);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.xem_tivi));
	}

	private void setupItemClick() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// categories is the adapter's own list, so position maps straight to the tapped
				// category.
				bundle.putParcelable("category", categories.get(position));
				ActivityTV.this.openActivity(ActivityTV.this,
						DanhSachKenhActivity.class, bundle);
			}
		});
	}

	/**
	 * On a null or empty result it shows a dialog whose OK button finishes the screen. In that
	 * case the list gets no adapter and favourites are never loaded.
	 */
	private void loadCategories() {
		categories = AppController.getInstance().getCategories();
		if (categories == null || categories.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.empty_data));
			builder.setTitle(getString(R.string.load_fail_title));
			builder.setPositiveButton(getString(R.string.text_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityTV.this.finish();
						}
					});
			builder.show();
		} else {
			categoryAdapter = new CategoryAdapter(this, categories);
			listView.setAdapter(categoryAdapter);
			loadFavourites();
		}
	}

	/**
	 * Must run before loadCategories, because loadFavourites reads the favourites and
	 * favouriteListView set here.
	 */
	private void setupSlidingMenu() {

		favourites = AppController.getInstance().getDatabaseHelper()
				.getFavouriteChannels();
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setMenu(R.layout.layout_left_tivi);
		favouriteListView = (ListView) slidingMenu
				.findViewById(R.id.list_favourite_channel);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Appends a channel to the favourites list in the sliding menu and refreshes it, ignoring
	 * null. It relies on channelAdapter, which loadFavourites creates.
	 */
	public void addChannel(final Channel channel) {
		if (channel == null) {
			return;
		}
		if (channels == null) {
			channels = new ArrayList<Channel>();
		}
		channels.add(channel);
		channelAdapter.notifyDataSetChanged();
	}

	/**
	 * Matches each favourite against all channels, so the result follows the favourites' order. A
	 * favourite with no matching channel is skipped, and break keeps only the first channel with
	 * that id. For example, favourites with channelIds [7, 3] against channels with ids [3, 5, 7]
	 * give [7, 3]. If getChannels returns null, it returns before any adapter or listener is set.
	 */
	private void loadFavourites() {
		ArrayList<Channel> allChannels = AppController.getInstance()
				.getChannels();
		if (allChannels == null) {
			return;
		}
		channels = new ArrayList<Channel>();
		for (int i = 0; i < favourites.size(); i++) {
			FavouriteChannel item = favourites.get(i);
			for (int j = 0; j < allChannels.size(); j++) {
				Channel c = allChannels.get(j);
				Log.e("FOR _" + i + "_" + j, c.getName());
				// A favourite names its channel by channelId; its own id is the row key.
				if (c.getId() == item.getChannelId()) {
					channels.add(c);
					break;
				}
			}
		}
		channelAdapter = new ChannelAdapter(this, channels);
		favouriteListView.setAdapter(channelAdapter);
		favouriteListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning true consumes the long press, so no item click fires after it.
						Channel channel = channels.get(position);
						showFavouriteMenu(channel);
						return true;
					}
				});
		favouriteListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("channel", channels.get(position));
				ActivityTV.this.openActivity(ActivityTV.this,
						ActivityPlay.class, bundle);
			}
		});
	}

	/**
	 * Shows a one-item menu for a channel and ignores null. Choosing delete reloads favourites
	 * from the database and finds the first row whose channelId equals the channel's id. It
	 * deletes that row between open and close, then drops it from both in-memory lists and
	 * refreshes the menu list. If no row matches, nothing changes.
	 */
	private void showFavouriteMenu(final Channel channel) {

		if (channel != null) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_favourite_menu);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			ListView menuListView = (ListView) dialog
					.findViewById(R.id.list_content);
			final ArrayList<String> menuItems = new ArrayList<String>();
			menuItems.add(getString(R.string.delete_favourite));
			menuListView
					.setAdapter(new ArrayAdapter<String>(this,
							R.layout.item_context_menu, R.id.text_name,
							menuItems));
			menuListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// Dismissed first so the dialog closes whichever item is picked.
					dialog.dismiss();
					String item = menuItems.get(position);
					// The menu holds only strings, so the choice is identified by comparing label
					// text.
					if (item.equals(getString(R.string.delete_favourite))) {
						// Reloaded from the database: a favourite added from DanhSachKenhActivity
						// may be missing from the list read when this screen was created.
						favourites = AppController.getInstance().getDatabaseHelper()
								.getAllFavourites();
						for (int i = 0; i < favourites.size(); i++) {
							FavouriteChannel favourite = favourites.get(i);
							if (favourite != null
									&& favourite.getChannelId() == channel.getId()) {
								AppController.getInstance().getDatabaseHelper()
										.open();
								AppController.getInstance().getDatabaseHelper()
										.deleteFavourite(favourite);
								// channel came from channels.get in the long-press handler, so
								// remove finds it by equals.
								channels.remove(channel);
								favourites.remove(favourite);
								channelAdapter.notifyDataSetChanged();
								AppController.getInstance().getDatabaseHelper()
										.close();
								break;
							}
						}
					}
				}
			});
			dialog.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home toggles the sliding menu here instead of finishing, unlike the radio screen.
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu first and otherwise finishes. It returns true in both cases so
		// the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (slidingMenu != null && slidingMenu.isMenuShowing()) {
				slidingMenu.toggle();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
