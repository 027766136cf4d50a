/*
 * Acts as the Android application object and as a shared store for the lists every screen reads.
 * onCreate runs first: it records the single instance, builds image options that cache in memory
 * and on disk, and initializes the global ImageLoader with them as defaults. Other code fills the
 * lists through the setters, and screens read them through the getters, which hand back the stored
 * list objects themselves. The lookup helpers scan those lists one item at a time and treat a list
 * that was never set as empty. getInstance and getContext depend on onCreate having already run.
 */
package com.zalrotia.toudh.manager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrotia.toudh.database.DatabaseHelper;
import com.zalrotia.toudh.model.Category;
import com.zalrotia.toudh.model.Channel;
import com.zalrotia.toudh.model.ScheduleDay;
import com.zalrotia.toudh.model.StringPair;
import com.zalrotia.toudh.model.TrucTiep;

import java.util.ArrayList;

/**
 * The application: sets up the image loader and holds the lists loaded from the backend, shared
 * by every screen.
 */
public class AppController extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the system has created the
	 * application.
	 */
	private static AppController instance;

	/**
	 * Built once in onCreate and passed to the image loader as its defaults;
	 * getDisplayImageOptions hands the same object to callers.
	 */
	private DisplayImageOptions displayImageOptions;
	/**
	 * Not created in onCreate; getDatabaseHelper creates it on first use.
	 */
	private DatabaseHelper databaseHelper;

	/**
	 * This list and the five below stay null until their setter runs, and getters pass that null
	 * on to callers.
	 */
	private ArrayList<Category> categories;
	private ArrayList<Channel> channels;
	private ArrayList<Channel> featuredChannels;
	private ArrayList<Channel> favoriteChannels;
	private ArrayList<TrucTiep> liveMatches;
	private ArrayList<ScheduleDay> scheduleDays;
	/**
	 * Unlike the other lists, this one starts out empty, so getStringPairs returns null only if
	 * setStringPairs was given null.
	 */
	private ArrayList<StringPair> stringPairs = new ArrayList<StringPair>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		// The loader must be initialized before any screen asks it to display an image, and
		// Application.onCreate runs before any activity is created.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(displayImageOptions).build());
	}

	public static AppController getInstance() {
		return instance;
	}

	public static Context getContext() {
		// Dereferences instance, so this throws NullPointerException if it is called before
		// onCreate.
		return instance.getApplicationContext();
	}

	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public DisplayImageOptions getDisplayImageOptions() {
		return displayImageOptions;
	}

	public DatabaseHelper getDatabaseHelper() {
		// The first call creates the helper and every later call returns that same helper.
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper();
		}
		return databaseHelper;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network means no connection at all, and isConnected is false while a
		// network is still connecting; both cases give false.
		return info != null && info.isConnected();
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}

	public ArrayList<Channel> getFeaturedChannels() {
		return featuredChannels;
	}

	public void setFeaturedChannels(ArrayList<Channel> featuredChannels) {
		this.featuredChannels = featuredChannels;
	}

	public ArrayList<Channel> getFavoriteChannels() {
		return favoriteChannels;
	}

	public void setFavoriteChannels(ArrayList<Channel> favoriteChannels) {
		this.favoriteChannels = favoriteChannels;
	}

	public ArrayList<TrucTiep> getLiveMatches() {
		return liveMatches;
	}

	public void setLiveMatches(ArrayList<TrucTiep> liveMatches) {
		this.liveMatches = liveMatches;
	}

	public ArrayList<ScheduleDay> getScheduleDays() {
		return scheduleDays;
	}

	public void setScheduleDays(ArrayList<ScheduleDay> scheduleDays) {
		this.scheduleDays = scheduleDays;
	}

	public ArrayList<StringPair> getStringPairs() {
		return stringPairs;
	}

	public void setStringPairs(ArrayList<StringPair> stringPairs) {
		this.stringPairs = stringPairs;
	}

	/** The channels of one category, in list order; none loaded gives an empty list. */
	public ArrayList<Channel> getChannelsByCategory(int categoryId) {
		// A new list on each call, so callers may change it without touching channels. For
		// example, channels in categories 1, 2 and 1 with categoryId 1 give the first and third,
		// in that order.
		ArrayList<Channel> result = new ArrayList<Channel>();
		if (channels != null) {
			for (Channel channel : channels) {
				if (channel.getCategoryId() == categoryId) {
					result.add(channel);
				}
			}
		}
		return result;
	}

	/** The first category with this id, or null. */
	public Category getCategoryById(int id) {
		if (categories != null) {
			for (Category category : categories) {
				if (category.getId() == id) {
					return category;
				}
			}
		}
		return null;
	}

	/** The first channel with exactly this name, or null. */
	public Channel getChannelByName(String name) {
		if (channels != null) {
			for (Channel channel : channels) {
				// Channels with a null name are skipped, and equals is case-sensitive; a null name
				// argument matches nothing.
				if (channel.getName() != null && channel.getName().equals(name)) {
					return channel;
				}
			}
		}
		return null;
	}

	/** The live matches as channels, built as FragmentTrucTiep builds the one it plays. */
	public ArrayList<Channel> getLiveMatchChannels() {
		ArrayList<Channel> result = new ArrayList<Channel>();
		if (liveMatches != null) {
			for (TrucTiep match : liveMatches) {
				// Every live channel gets id 1 and category 1, and its name joins the teams: home
				// "Hà Nội FC" and away "Viettel" give "Hà Nội FC vs Viettel". A null team appears
				// as the text "null".
				result.add(new Channel(1, 1, match.getHomeTeam() + " vs " + match.getAwayTeam(),
						match.getImage1(), match.getLink(), match.getDescription()));
			}
		}
		return result;
	}
}
