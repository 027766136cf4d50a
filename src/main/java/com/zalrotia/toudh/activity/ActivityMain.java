/*
 * Builds the main screen: a three-page ViewPager with tab underlines, a banner ad, a left sliding
 * menu that opens other screens and a right sliding menu that lists favourite channels. Remote
 * data is fetched by two background tasks that write raw JSON into shared string fields, which
 * parseConfig and parseHtvChannels read on the main thread. Those methods deserialise the JSON
 * with Gson or org.json, store the results in the AppController singleton, then ask each fragment
 * to reload and rebuild the favourites list. onCreate's order matters: tab views must exist before
 * a tab is selected, and the pager and tabs must exist before listeners are attached. Back closes
 * an open menu first; otherwise a rating dialog appears whose negative button finishes the
 * activity.
 */
package com.zalrotia.toudh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.toudh.R;
import com.zalrotia.toudh.adapter.FavouriteAdapter;
import com.zalrotia.toudh.adapter.FragmentListPagerAdapter;
import com.zalrotia.toudh.database.FavouriteChannel;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.manager.Logger;
import com.zalrotia.toudh.model.Category;
import com.zalrotia.toudh.model.Channel;
import com.zalrotia.toudh.model.ScheduleDay;
import com.zalrotia.toudh.model.StringPair;
import com.zalrotia.toudh.model.TrucTiep;
import com.zalrotia.toudh.service.HttpRequester;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.vov.vitamio.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends BaseActivity {
	private SlidingMenu rightMenu, leftMenu;
	private ViewPager pager;
	private FragmentListPagerAdapter tabAdapter;
	private List<Fragment> fragments = new Vector<Fragment>();
	private FragmentTivi tiviFragment;
	private FragmentReplay replayFragment;
	private FragmentTrucTiep trucTiepFragment;

	private TextView lineTab1, lineTab2, lineTab3;
	private RelativeLayout tab1, tab2, tab3;
	private RelativeLayout adsLayout;
	private ProgressDialog progressDialog;

	/**
	 * Set in onCreate to the most recently created instance.
	 */
	private static ActivityMain instance;
	private ListView favouriteListView;
	/**
	 * Favourite channels shown in the right menu, built by setupChannelList; list click handlers
	 * index into it by position, and deletion and addFavourite change it before notifying the
	 * adapter.
	 */
	private ArrayList<Channel> channels;
	/**
	 * Favourite rows read from the database helper in initRightMenu, then re-read each time a
	 * favourite is deleted.
	 */
	private ArrayList<FavouriteChannel> favourites;
	private FavouriteAdapter channelAdapter;

	/**
	 * Raw JSON shared between threads: configJson and trucTiepJson are written by the first
	 * background task and htvJson by the second; the rest are cut out of configJson in
	 * parseConfig, and trucTiepJson is later overwritten with its inner "channel_tructiep" text.
	 */
	private String configJson, categoryJson, channelJson, replayJson,
			radioJson, trucTiepJson, htvJson, replayCodeJson, fptLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		instance = this;

		// init interface
		initTabs();
		// initTabs must run first because initFragments may call selectTab, which uses the lineTab
		// fields.
		initFragments();
		initLeftMenu();
		// Each menu's open and close listeners touch the other menu, and both are assigned here
		// before any user drag can fire them.
		initRightMenu();

		// load remote data
		loadRemoteData();

		// Attached last, once the pager and the tab views both exist.
		setupPageListeners();
	}

	private void initFragments() {

		// init fragments
		tiviFragment = new FragmentTivi();
		replayFragment = new FragmentReplay();
		trucTiepFragment = new FragmentTrucTiep();
		fragments.add(tiviFragment);
		fragments.add(replayFragment);
		fragments.add(trucTiepFragment);

		// setup view pager adapter
		tabAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),
				fragments);
		pager = (ViewPager) findViewById(R.id.pager);
		// With three pages and a limit of 3, no page is torn down when the user swipes away, so
		// all three fragments stay in place for the reload calls in parseConfig.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(tabAdapter);

		// check whether activity launched by notification, select corresponding
		// tab
		try {
			// A true "notify" extra selects the third tab, any other extras select the first; with
			// no extras at all selectTab is not called here and the underlines keep their layout
			// visibility.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.getBoolean("notify"))
					selectTab(2);
				else
					selectTab(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Moves the pager, hides all three underlines and shows the one for the index, so an index
	 * outside 0 to 2 leaves none visible. Because onPageSelected also calls this, a tab tap runs
	 * it twice, but the second setCurrentItem targets the page already shown, so the calls stop
	 * there.
	 */
	private void selectTab(int index) {
		pager.setCurrentItem(index);
		lineTab1.setVisibility(View.INVISIBLE);
		lineTab2.setVisibility(View.INVISIBLE);
		lineTab3.setVisibility(View.INVISIBLE);
		switch (index) {
		case 0:
			lineTab1.setVisibility(View.VISIBLE);
			break;
		case 1:
			lineTab2.setVisibility(View.VISIBLE);
			break;
		case 2:
			lineTab3.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void initTabs() {

		// setup tabs
		tab1 = (RelativeLayout) findViewById(R.id.tab1);
		tab2 = (RelativeLayout) findViewById(R.id.tab2);
		tab3 = (RelativeLayout) findViewById(R.id.tab3);

		lineTab1 = (TextView) findViewById(R.id.line_tab1);
		lineTab2 = (TextView) findViewById(R.id.line_tab2);
		lineTab3 = (TextView) findViewById(R.id.line_tab3);

		// init interface
		adsLayout = (RelativeLayout) findViewById(R.id.layout_ads);
		// The ad request starts as soon as the screen is built, before any remote data is loaded.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// The home button acts as the menu button; onOptionsItemSelected maps android.R.id.home to
		// toggling the side menus.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_menu);
		getSupportActionBar().setTitle("Menu");

		// progress dialog
		progressDialog = new ProgressDialog(this);
		// One dialog is shared by every background task: the config task and each sendReport show
		// it, while the htv task and sendReport dismiss it.
		progressDialog.setMessage(getString(R.string.loading));
	}

	private void initLeftMenu() {
		leftMenu = new SlidingMenu(this);
		leftMenu.setMode(SlidingMenu.LEFT);
		// TOUCHMODE_MARGIN lets a drag open the menu only from the screen edge, so swipes
		// elsewhere still reach the ViewPager.
		leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		leftMenu.setShadowWidthRes(R.dimen.shadow_width);
		leftMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftMenu.setFadeDegree(0.35f);
		leftMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		leftMenu.setMenu(R.layout.layout_main_left);

		TextView textRadio, textCalendar, textLichBongDa, textXemTivi;
		textRadio = (TextView) leftMenu.findViewById(R.id.text_radio);
		textCalendar = (TextView) leftMenu.findViewById(R.id.text_calendar);
		textLichBongDa = (TextView) leftMenu
				.findViewById(R.id.text_lich_bong_da);
		textXemTivi = (TextView) leftMenu.findViewById(R.id.text_xem_tivi);

		textRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each item closes the menu before starting its screen, so the menu is already
				// shut when the user comes back.
				leftMenu.toggle();
				startActivity(new Intent(ActivityMain.this,
						ActivityRadio.class));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);

			}
		});

		textCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenu.toggle();
				startActivity(new Intent(ActivityMain.this,
						LichPhatSongActivity.class));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);

			}
		});

		textLichBongDa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenu.toggle();
				startActivity(new Intent(ActivityMain.this,
						LichBongDaActivity.class));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});

		textXemTivi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenu.toggle();
				startActivity(new Intent(ActivityMain.this,
						ActivityTV.class));
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});

		leftMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				// While one menu is open the other cannot be dragged open; closing it re-enables
				// dragging.
				rightMenu.setSlidingEnabled(false);
			}
		});

		leftMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				rightMenu.setSlidingEnabled(true);
			}
		});
	}

	private void initRightMenu() {
		// Favourites are read once here; setupChannelList later matches them against the loaded
		// channels.
		favourites = AppController.getInstance().getDatabaseHelper()
				.getAllFavourites();

		// right menu
		rightMenu = new SlidingMenu(this);
		rightMenu.setMode(SlidingMenu.RIGHT);
		rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		rightMenu.setShadowWidthRes(R.dimen.shadow_width);
		rightMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		rightMenu.setFadeDegree(0.35f);
		rightMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		rightMenu.setMenu(R.layout.layout_main_right);

		// The list lives in the menu layout, so it is looked up through rightMenu rather than the
		// activity.
		favouriteListView = (ListView) rightMenu
				.findViewById(R.id.list_favourite_channel);

		rightMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				leftMenu.setSlidingEnabled(false);
			}
		});

		rightMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				leftMenu.setSlidingEnabled(true);
			}
		});
	}

	private void setupPageListeners() {

		// listen to pager swipe
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Swiping keeps the tab underline in step with the pager, and the tab clicks below
				// move the pager through the same method.
				selectTab(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// listen to tab click
		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});

		tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});

		tab3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});
	}

	private void loadRemoteData() {

		WebView online = (WebView) findViewById(R.id.webonline);
		// Renders an HTML snippet holding a zero-size remote image, so the image request is made
		// with nothing visible on screen.
		online.loadDataWithBaseURL(
				null,
				"<img src='http://whos.amung.us/widget/YOUR_WIDGET_ID.png' width='0' border='0' height='0'>",
				"text/html", "utf-8", null);
		
		// When offline, a dialog that cannot be cancelled offers exit or retry; retry re-enters
		// this method, which checks the network again and may show the dialog once more.
		if (!AppController.getInstance().isNetworkAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.text_not_connect_network));
			builder.setTitle(getString(R.string.load_fail_title));
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.text_exit),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int index) {
							finish();
						}
					});
			builder.setNegativeButton(getString(R.string.thu_lai),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int index) {
							loadRemoteData();
						}
					});
			builder.show();
		} else {

			// request channel list
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					progressDialog.show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					HttpRequester httpRequester = new HttpRequester();
					configJson = httpRequester
							.postWithVersion("WVVoU01HTkViM1pNTWtaM1kwTTBlRTFFUmpKaWFUVnFZakl3ZGxsWVFuZE1NMWw1VERKR2QyRlROWGRoU0VFOQ==");
					// Uses a fresh requester with its own fixed string; the response is later read
					// as an object holding a "channel_tructiep" field.
					trucTiepJson = new HttpRequester()
							.postWithVersion("WVVoU01HTkViM1pNTWtaM1kwTTBlRTFFUmpKaWFUVnFZakl3ZGxsWVFuZE1NMWw1VEROU2VXUlhUakJoVjFaM1RHNUNiMk5CUFQwPQ==");

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					parseConfig();
				}

			}.execute();

			// fetch htv link channel
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected Void doInBackground(Void... params) {
					HttpRequester httpRequester = new HttpRequester();
					htvJson = httpRequester.fetchChannelList();

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					parseHtvChannels();
					// Errors from dismissing are ignored, for example when the dialog's window is
					// no longer attached.
					try {
						progressDialog.dismiss();
					} catch (Exception ex) {
					}
				}

			}.execute();
		}
	}

	/** request the given link in background */
	private void sendReport(final String url) {
		// Shows the shared progress dialog while pingUrl runs, discards its result and dismisses
		// the dialog afterwards, ignoring any error from dismissing.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				HttpRequester httpRequester = new HttpRequester();
				httpRequester.pingUrl(url);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {
				}
			}

		}.execute();
	}

	/** extract config json file */
	private void parseConfig() {
		// A null configJson means the first post returned nothing; try again re-runs the whole
		// load, while cancel leaves the screen without data.
		if (configJson == null) {
			// can't connect to server
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					this);
			builder.setMessage(getString(R.string.load_fail_message));
			builder.setTitle(getString(R.string.load_fail_title));
			builder.setPositiveButton(getString(R.string.try_again),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							loadRemoteData();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			try {
				// show can throw if the activity is no longer in a state to display dialogs, so
				// the error is ignored.
				builder.show();
			} catch (Exception ex) {
			}

		} else {
			// parsed data
			ArrayList<Category> categories = new ArrayList<Category>();
			ArrayList<Channel> channels = new ArrayList<Channel>();
			ArrayList<Channel> featuredChannels = new ArrayList<Channel>();
			ArrayList<Channel> favoriteChannels = new ArrayList<Channel>();
			ArrayList<TrucTiep> trucTiepList = new ArrayList<TrucTiep>();
			ArrayList<ScheduleDay> scheduleDays = new ArrayList<ScheduleDay>();

			JSONObject jsonObject;
			try {
				// Every getString below throws JSONException if its key is missing, which skips
				// all later steps: AppController keeps its old data and the fragments are not
				// refreshed.
				jsonObject = new JSONObject(configJson);

				// get category json string
				categoryJson = jsonObject.getString("category");

				// get channel json string
				channelJson = jsonObject.getString("channel");

				// get replay channel json string
				replayJson = jsonObject.getString("channel_xemlai");

				// get replay day json string
				replayCodeJson = jsonObject.getString("Ngayxem");

				// get radio channel json string
				radioJson = jsonObject.getString("channel_radio");

				// get fpt link
				fptLink = jsonObject.getString("Link_fpt");

				// request fpt link
				sendReport(fptLink);

				// log
				Logger.logError("mCategoryJson", "" + categoryJson);
				// Each value is prefixed with an empty string, so a null field is logged as the
				// text "null" rather than passed as null.
				Logger.logError("mChannelJson", "" + channelJson);
				Logger.logError("mReplayJson", "" + replayJson);
				Logger.logError("mRadioJson", "" + radioJson);
				Logger.logError("mTrucTiepJson", "" + trucTiepJson);
				Logger.logError("mReplayCodeJson", "" + replayCodeJson);
				Logger.logError("mHTVJson", "" + htvJson);

				// get update info
				String updateInfo = jsonObject.getString("update");

				// json parser
				Gson gson = new Gson();

				// handle categories
				Type categoryType = new TypeToken<ArrayList<Category>>() {
				}.getType();
				// Categories and the update check run only when the category text is non-blank;
				// the update info must be a JSON array whose first object holds code, message,
				// link and version.
				if (categoryJson != null && !categoryJson.trim().isEmpty()) {
					categories = gson.fromJson(categoryJson, categoryType);
					// check for update
					JSONArray update = new JSONArray(updateInfo);
					JSONObject updateObj = update.getJSONObject(0);
					// code and version must be integer strings; parseInt throws
					// NumberFormatException for anything else, and that exception is not one of
					// the two caught below.
					Integer.parseInt(updateObj.getString("code"));
					String message = updateObj.getString("message");
					String link = updateObj.getString("link");
					String newVersion = updateObj.getString("version");
					int currentVersion;
					try {
						PackageInfo pInfo = getPackageManager().getPackageInfo(
								getPackageName(), 0);
						currentVersion = pInfo.versionCode;
					} catch (PackageManager.NameNotFoundException ex) {
						ex.printStackTrace();
						currentVersion = 5;
					}
					// With installed versionCode 12, a version of "13" shows the update dialog and
					// "12" does not; showUpdateDialog also needs a non-empty link.
					if (currentVersion < Integer.parseInt(newVersion))
						showUpdateDialog(message, link);
				}

				// channels
				Type channelType = new TypeToken<ArrayList<Channel>>() {
				}.getType();
				// Each list keeps its empty default when its JSON is null or blank; replay
				// channels become the featured list and radio channels the favourite list.
				if (channelJson != null && !channelJson.trim().isEmpty())
					channels = gson.fromJson(channelJson, channelType);
				if (replayJson != null && !replayJson.trim().isEmpty())
					featuredChannels = gson.fromJson(replayJson, channelType);
				if (radioJson != null && !radioJson.trim().isEmpty())
					favoriteChannels = gson.fromJson(radioJson, channelType);

				// handle truc tiep
				Type trucTiepType = new TypeToken<ArrayList<TrucTiep>>() {
				}.getType();
				if (trucTiepJson != null && !trucTiepJson.trim().isEmpty()) {
					JSONObject trucTiepObject = new JSONObject(trucTiepJson);
					// The payload is an object wrapping the real array, so the inner
					// "channel_tructiep" text replaces the field before Gson parses it.
					trucTiepJson = trucTiepObject.getString("channel_tructiep");
					trucTiepList = gson.fromJson(trucTiepJson, trucTiepType);
				}

				// handle replay days
				Type replayDayType = new TypeToken<ArrayList<ScheduleDay>>() {
				}.getType();
				if (replayCodeJson != null && !replayCodeJson.trim().isEmpty()) {
					scheduleDays = gson.fromJson(replayCodeJson, replayDayType);
					// Reversed after parsing, so JSON days [d1, d2, d3] are stored as [d3, d2,
					// d1].
					Collections.reverse(scheduleDays);
				}

				// save in manager
				AppController.getInstance().setCategories(categories);
				// Stored before the refresh below; setupChannelList reads the channels back from
				// AppController.
				AppController.getInstance().setChannels(channels);
				AppController.getInstance().setFeaturedChannels(
						featuredChannels);
				AppController.getInstance().setFavoriteChannels(
						favoriteChannels);
				AppController.getInstance().setLiveMatches(trucTiepList);
				AppController.getInstance().setScheduleDays(scheduleDays);

				// parse htv channels
				parseHtvChannels();

				// refresh fragments
				tiviFragment.loadChannels();
				// The fragments were created in initFragments and all stay live under the pager's
				// offscreen limit, so each can reload now.
				replayFragment.loadReplays();
				trucTiepFragment.loadMatches();

				setupChannelList();

				// request fpt link again
				sendReport(fptLink);
				
				
			} catch (JsonSyntaxException e) {
				// Only a stack trace is printed; fields assigned before the failing step keep
				// their new values.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** extract htv channel urls */
	private void parseHtvChannels() {
		ArrayList<StringPair> pairs = new ArrayList<StringPair>();
		// A null htvJson skips parsing, and an empty list is still stored, replacing any earlier
		// pairs.
		if (htvJson != null)
			try {
				JSONObject jsonObject = new JSONObject(htvJson);
				String data = jsonObject.getString("data");
				JSONArray dataArray = new JSONArray(data);
				// Both "data" and each item's "link_play" are read as strings and re-parsed as
				// arrays; only the "mp3u8_link" of the first link_play entry is kept, paired with
				// the item's "id".
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject object = dataArray.getJSONObject(i);
					String code = object.getString("id");
					String link = object.getString("link_play");
					JSONArray array2 = new JSONArray(link);
					JSONObject object3 = array2.getJSONObject(0);
					link = object3.getString("mp3u8_link");
					pairs.add(new StringPair(code, link));
				}
			} catch (JSONException e) {
				// Pairs collected before the failing item are kept and stored below; for example,
				// if the third of three items lacks "link_play", two pairs are stored.
				e.printStackTrace();
			}

		AppController.getInstance().setStringPairs(pairs);
	}

	/** render favourite channel list */
	private void setupChannelList() {
		// If no channels have been stored yet, it returns without creating the adapter or the
		// click listeners.
		ArrayList<Channel> listChannels = AppController.getInstance()
				.getChannels();
		if (listChannels == null)
			return;
		channels = new ArrayList<Channel>();
		// Walks favourites in order and takes the first channel with a matching id, so the list
		// follows favourites order and skips favourites with no loaded channel; favourite ids [7,
		// 3] against channel ids [3, 5, 7] give channels 7 then 3.
		for (int i = 0; i < favourites.size(); i++) {
			FavouriteChannel fv = favourites.get(i);
			for (int j = 0; j < listChannels.size(); j++) {
				Channel channel = listChannels.get(j);
				Log.e("FOR " + "_" + i + "_" + j, channel.getName());
				if (channel.getId() == fv.getChannelId()) {
					channels.add(channel);
					break;
				}
			}
		}

		// init adapter for the list
		channelAdapter = new FavouriteAdapter(this, channels);
		favouriteListView.setAdapter(channelAdapter);
		favouriteListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// The position indexes into channels, so that list must stay in the order
						// the adapter shows.
						final Channel channel = channels.get(arg2);
						showFavouriteMenu(channel);
						return true;
					}
				});

		favouriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Channel channel = channels.get(position);
				Bundle bundle = new Bundle();
				// The chosen channel goes to the play screen as a Parcelable under the key
				// "channel".
				bundle.putParcelable("channel", channel);
				openActivity(ActivityMain.this, ActivityPlay.class, bundle);
			}
		});
	}

	/**
	 * Shows a one-item menu; a tap is recognised by comparing the item text with the delete string
	 * resource.
	 */
	private void showFavouriteMenu(final Channel channel) {
		if (channel != null) {
			final Dialog dialog = new Dialog(ActivityMain.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_favourite_menu);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);

			ListView contentList = (ListView) dialog
					.findViewById(R.id.list_content);
			final ArrayList<String> menuItems = new ArrayList<String>();
			menuItems.add(getString(R.string.delete_favourite));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.item_context_menu, R.id.text_name, menuItems);
			contentList.setAdapter(adapter);
			contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialog.dismiss();
					if (menuItems.get(position).equals(
							getString(R.string.delete_favourite))) {
						AppController.getInstance().getDatabaseHelper()
								.open();
						// Favourites are re-read from the database, and only the first row whose
						// channel id matches is deleted; it is then removed from both in-memory
						// lists before the adapter is notified and the helper is closed.
						favourites = AppController.getInstance()
								.getDatabaseHelper().getAllFavourites();
						for (int i = 0; i < favourites.size(); i++) {
							FavouriteChannel c = favourites.get(i);
							Logger.logError("delete_favourite _" + i, c.getId()
									+ "__" + channel.getId() + " -- "
									+ channel.getName());
							if (c != null && c.getChannelId() == channel.getId()) {
								AppController.getInstance().getDatabaseHelper()
										.open();
								AppController.getInstance().getDatabaseHelper()
										.deleteFavourite(c);
								channels.remove(channel);
								favourites.remove(c);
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

	/**
	 * Only appends to the in-memory list shown in the right menu; the database and the favourites
	 * list are left unchanged. It relies on channelAdapter having been created by
	 * setupChannelList.
	 */
	public void addFavourite(Channel channel) {
		if (channel != null) {
			if (channels == null)
				channels = new ArrayList<Channel>();
			channels.add(channel);
			channelAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main_screen, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		// Home closes the right menu if it is open and otherwise toggles the left one; the
		// favourite action mirrors this, so the two menus are never opened together from the
		// action bar.
		case android.R.id.home:
			if (rightMenu != null && rightMenu.isMenuShowing())
				rightMenu.toggle();
			else
				leftMenu.toggle();
			break;
		case R.id.action_favorite:
			if (leftMenu != null && leftMenu.isMenuShowing())
				leftMenu.toggle();
			else
				rightMenu.toggle();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The rating button opens the store page for this package through a market URI and shows a
	 * toast if no app can handle it; the negative button finishes the activity.
	 */
	private void showRatingDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setMessage("Nếu bạn thích nó vào đánh giá 5 sao và góp ý nhé.");
		builder.setCancelable(true);
		builder.setPositiveButton("Đánh giá",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						String marketUrl = "market://details?id="
								+ getPackageName();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(marketUrl));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(ActivityMain.this,
									"Vui lòng cài đặt CH Play trước.",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton("Thoát",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		if (rightMenu != null && rightMenu.isMenuShowing())
			rightMenu.toggle();
		else if (leftMenu != null && leftMenu.isMenuShowing())
			leftMenu.toggle();
		else
			showRatingDialog();
	}

	/**
	 * Nothing is shown when the link is null or empty; the update button opens the link with
	 * ACTION_VIEW, and the other button just closes the dialog.
	 */
	private void showUpdateDialog(String message, final String link) {
		if (link != null && !link.isEmpty()) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					this);
			builder.setMessage(message);
			builder.setCancelable(true);
			builder.setPositiveButton("Cập nhật",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(link));
							startActivity(intent);
						}
					});
			builder.setNegativeButton("Bỏ qua",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			builder.show();
		}

	}
}
