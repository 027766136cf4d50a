/*
 * Plays a channel's stream full screen for a day chosen from a popup list. setupPlayer sizes the
 * VideoView to the display, reads the channel from the intent and builds the popup from
 * AppController's schedule days, then selects the first day and calls loadStream. loadStream waits
 * on a background thread and then, on the UI thread, either resolves a "tv=" link with an HTTP
 * POST in an AsyncTask or plays the link directly. startPlayback appends the selected day's code
 * to streamUrl. The server button fades out after a delay, and taps on the content toggle it.
 */
package com.zalrotia.toudh.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalrotia.toudh.R;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.manager.Logger;
import com.zalrotia.toudh.model.Channel;
import com.zalrotia.toudh.model.KeyValue;
import com.zalrotia.toudh.model.ScheduleDay;
import com.zalrotia.toudh.service.HttpRequester;
import com.zalrotia.toudh.ui.PopupMenu;
import com.zalrotia.toudh.ui.Sleeper;

import java.util.ArrayList;

public class ActivityVideo extends BaseActivity {

	private VideoView videoView;
	private ProgressBar progressBar;
	private String streamUrl;
	private Channel channel;
	private TextView serverButton;
	private Animation fadeOutAnimation;
	private ArrayList<ScheduleDay> servers;
	/**
	 * Kept 1-based: the popup marks item selectedServer - 1, and a click stores position + 1.
	 */
	private int selectedServer = 1;
	private AdView adView;
	private ImageView closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView so the layout is measured without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_videoview);
		videoView = (VideoView) findViewById(R.id.video_view);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		serverButton = (TextView) findViewById(R.id.text_select_server);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		closeButton = (ImageView) findViewById(R.id.button_close);
		// Hides the ad together with its close button. onPrepared hides both as well once playback
		// is ready.
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				closeButton.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
			}
		});
		setupPlayer();
	}

	private void setupPlayer() {

		WebView webView = (WebView) findViewById(R.id.webonline);
		String page = "<img src='http://whos.amung.us/widget/YOUR_WIDGET_ID.png' width='0' border='0' height='0'>";
		webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
		progressBar.setVisibility(View.VISIBLE);
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The cast requires the VideoView's parent to be a RelativeLayout. Width and height are
		// taken from the display size at this moment.
		LayoutParams layoutParams = (LayoutParams) videoView.getLayoutParams();
		layoutParams.width = displayMetrics.widthPixels;
		layoutParams.height = displayMetrics.heightPixels;
		layoutParams.leftMargin = 0;
		videoView.setLayoutParams(layoutParams);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		// Assumes the intent carries extras. A missing channel finishes the screen without
		// touching the popup.
		channel = getIntent().getExtras().getParcelable("channel");
		if (channel == null) {
			finish();
		} else {
			streamUrl = channel.getLink();
			setupServers();
			// serverPopup stays null when getScheduleDays returns null, so this check must come
			// before selectItemAt. An empty list only shows a toast and nothing plays.
			if (servers == null || servers.size() == 0) {
				Toast.makeText(this, getString(R.string.text_error_video),
						Toast.LENGTH_LONG).show();
			} else {
				serverPopup.selectItemAt(0);
				// Playback starts with the first day's code. This matches the KeyValue value a
				// click on item 0 would give.
				selectedLink = servers.get(0).getCode();
				loadStream();
			}
		}
	}

	/**
	 * Created in setupServers, and still null if no schedule days are available.
	 */
	private PopupMenu serverPopup = null;
	/**
	 * Marks links that must be resolved through fetchStreamUrl before they can be played.
	 */
	private String tvPrefix = "tv=";

	/**
	 * Each schedule day becomes a KeyValue with its date as the label and its code as the value. A
	 * click later reads getValue, so it gets the same kind of code that setupPlayer uses for the
	 * first day.
	 */
	private void setupServers() {
		servers = AppController.getInstance().getScheduleDays();
		if (servers == null) {
			return;
		}
		ArrayList<KeyValue> menuItems = new ArrayList<KeyValue>();
		for (int i = 0; i < servers.size(); i++) {
			ScheduleDay item = servers.get(i);
			menuItems.add(new KeyValue(item.getDate(), item.getCode()));
		}
		serverPopup = new PopupMenu(this, menuItems);
		serverPopup.selectItemAt(selectedServer - 1);
		serverPopup.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						serverPopup.dismiss();
						// Tapping the third item gives position 2 and stores selectedServer as 3.
						selectedServer = position + 1;
						serverPopup.selectItemAt(position);
						KeyValue scheduleDay = null;
						// If the adapter item is not a KeyValue, the cast fails, scheduleDay stays
						// null and the error toast is shown instead.
						try {
							scheduleDay = (KeyValue) parent.getAdapter()
									.getItem(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (scheduleDay == null) {
							Toast.makeText(ActivityVideo.this,
									getString(R.string.text_error_video),
									Toast.LENGTH_LONG).show();
						} else {
							progressBar.setVisibility(View.VISIBLE);
							selectedLink = scheduleDay.getValue();
							// The current stream is stopped before the new one is resolved, so the
							// old video does not keep playing during the delay.
							videoView.stopPlayback();
							loadStream();
						}
					}
				});
		// Closing the popup, by a pick or by a tap outside, also hides the server button.
		serverPopup.getPopupWindow().setOnDismissListener(
				new OnDismissListener() {

					@Override
					public void onDismiss() {
						serverButton.setVisibility(View.GONE);
					}
				});
		serverButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				serverPopup.showBelow(serverButton);
			}
		});
		fadeOutAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The fade alone does not change visibility, so the button is set to GONE at the
				// end. This is skipped while the popup is open so the anchor stays in place.
				if (!serverPopup.getPopupWindow().isShowing()) {
					serverButton.setVisibility(View.GONE);
				}
			}
		});
		// Taps on the content area show or hide the server button.
		getWindow().getDecorView().findViewById(android.R.id.content)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!serverButton.isShown()) {
							serverButton.setVisibility(View.VISIBLE);
						} else {
							serverButton.setVisibility(View.GONE);
						}
					}
				});
		scheduleControlsHide();
	}

	/**
	 * Sleeps 2.7 s on a new thread, then starts the fade on the UI thread. It runs once, when
	 * setupServers is called.
	 */
	private void scheduleControlsHide() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2700);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							serverButton.startAnimation(fadeOutAnimation);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void loadStream() {
		resolveSource();
	}

	/**
	 * Sleeper.sleep runs on a new thread to keep the delay off the UI thread. The branch then runs
	 * on the UI thread, because it starts an AsyncTask or touches the VideoView.
	 */
	private void resolveSource() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Sleeper.sleep();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Links of the form "tv=<id>" must be resolved first
						if (streamUrl.indexOf(tvPrefix) == 0) {
							// indexOf(...) == 0 means the link starts with "tv=". Splitting
							// "tv=42" on it gives ["", "42"], so temp[1] is the id.
							String[] temp = streamUrl.split(tvPrefix);
							fetchStreamUrl(temp[1]);
							return;
						}
						startPlayback();
					}
				});
			}
		}.start();
	}

	/**
	 * The day code that startPlayback appends. It is set from the first day at start and from the
	 * picked popup item on each click.
	 */
	private String selectedLink = "";

	/**
	 * Starts the whole resolution again through loadStream. url is not used and the result is
	 * always false.
	 */
	private boolean onLinkFailed(String url) {
		loadStream();
		return false;
	}

	/**
	 * Sends the request on the AsyncTask's background thread. The request string is decodeLayers
	 * of a fixed value followed by the id. A null response goes to onLinkFailed.
	 */
	private void fetchStreamUrl(final String id) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String data = decodeLayers("WVVoU01HTkViM1pNTWtaM1kwTTBlRTFFUmpKaWFUVnFZakl3ZG1JeWMzWT0=")
						+ id;
				HttpRequester requester = new HttpRequester();
				return requester.sendPostRequest(data);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					onLinkFailed("");
				} else {
					try {
						// The resolved URL replaces streamUrl. A later day switch therefore plays
						// it directly, unless it also starts with "tv=".
						streamUrl = result;
						startPlayback();
					} catch (Exception e) {
						e.printStackTrace();
						onLinkFailed("");
					}
				}
			}

		}.execute();
	}

	/**
	 * Any exception while setting up the URI or the listeners is caught and shown with the same
	 * toast that playback errors use.
	 */
	private void startPlayback() {
		try {
			// Plays streamUrl with the chosen day's code, leaving streamUrl as it is. For example,
			// "u" with code "d1" plays "u&d1", and then switching to "d2" plays "u&d2".
			String playUrl = streamUrl + "&" + selectedLink;
			Logger.logError("mChannelLink_2", playUrl);
			videoView.setVideoURI(Uri.parse(playUrl));
			videoView.requestFocus();
			videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							// Once the stream is prepared, the spinner, the ad and its close
							// button are hidden before playback starts.
							progressBar.setVisibility(View.GONE);
							adView.setVisibility(View.GONE);
							closeButton.setVisibility(View.GONE);
							videoView.start();
						}
					});
			videoView
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mediaPlayer,
								int what, int extra) {
							Toast.makeText(
									ActivityVideo.this,
									"Không thể play video này. Vui lòng chọn ngày khác để xem!",
									Toast.LENGTH_SHORT).show();
							// Returning false leaves the error to VideoView's own default handling
							// after the toast is shown.
							return false;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					"Không thể play video này. Vui lòng chọn ngày khác để xem!",
					Toast.LENGTH_SHORT).show();
		}
	}

	// Decodes the value three times from Base64
	private String decodeLayers(String value) {
		// Logs each intermediate value. new String(data) uses the platform default charset.
		Logger.logError("sendPostRequest_FIRST", value);
		for (int i = 0; i < 3; i++) {
			byte[] data = Base64.decode(value, Base64.DEFAULT);
			value = new String(data);
			Logger.logError("sendPostRequest_" + i, value);
		}
		Logger.logError("sendPostRequest_AFTER", value);
		return value;
	}

	@Override
	public void finish() {
		// Playback is stopped before super.finish. Exceptions are caught so the screen still
		// finishes, including when setupPlayer calls finish for a missing channel.
		try {
			if (videoView != null && videoView.isPlaying()) {
				videoView.stopPlayback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}
}
