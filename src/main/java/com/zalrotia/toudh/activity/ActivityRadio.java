/*
 * Shows the user's favourite channels under a banner ad and opens the play screen for the tapped
 * one. onCreate sets the layout, then setupViews finds the list and configures the action bar,
 * then loadChannels fills the list and attaches the click handler. The channels field is shared
 * between the adapter and the click handler, so a tapped position indexes the same list that is on
 * screen.
 */
package com.zalrotia.toudh.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalrotia.toudh.R;
import com.zalrotia.toudh.adapter.ChannelAdapter;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Channel;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.ArrayList;

public class ActivityRadio extends BaseActivity {

	private ListView listView;
	private ArrayList<Channel> channels;
	private ChannelAdapter channelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		setupViews();
		loadChannels();
	}

	/**
	 * Requests a banner ad and configures the action bar. The up arrow is shown while the logo and
	 * home icon are hidden, so taps on it arrive as android.R.id.home in onOptionsItemSelected.
	 */
	private void setupViews() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		listView = (ListView) findViewById(R.id.list_replay);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setTitle(getString(R.string.radio));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}

	/**
	 * Must run after setupViews because it uses listView. It first loads a zero-size remote image
	 * into the web view, then binds the favourites list.
	 */
	private void loadChannels() {
		WebView webView = (WebView) findViewById(R.id.webonline);
		String page = "<img src='http://whos.amung.us/widget/YOUR_WIDGET_ID.png' width='0' border='0' height='0'>";
		webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
		// Kept in a field so the item click handler can look up the tapped position in the same
		// list the adapter displays.
		channels = AppController.getInstance().getFavoriteChannels();
		channelAdapter = new ChannelAdapter(this, channels);
		AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(
				channelAdapter);
		animAdapter.setAbsListView(listView);
		listView.setAdapter(channelAdapter);
		setupItemClick();
	}

	private void setupItemClick() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The channel travels to ActivityPlay as a Parcelable under "channel", and the
				// value 3 under "TYPE_PLAY" is read by that screen.
				bundle.putParcelable("channel", channels.get(position));
				bundle.putInt("TYPE_PLAY", 3);
				ActivityRadio.this.openActivity(ActivityRadio.this,
						ActivityPlay.class, bundle);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes this screen instead of navigating to a parent. The superclass still
		// runs afterwards and its result is returned.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
