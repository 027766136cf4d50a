package com.zalrotia.toudh.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalrotia.toudh.R;
import com.zalrotia.toudh.adapter.ChannelAdapter;
import com.zalrotia.toudh.ui.ScreenSize;
import com.zalrotia.toudh.ui.PopupMenu;
import com.zalrotia.toudh.ui.Sleeper;
import com.zalrotia.toudh.ui.XmlParser;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.manager.Logger;
import com.zalrotia.toudh.model.Channel;
import com.zalrotia.toudh.model.KeyValue;
import com.zalrotia.toudh.model.StringPair;
import com.zalrotia.toudh.service.HttpRequester;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.OnPlayPauseListener;
import io.vov.vitamio.utils.OnZoomStretchListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityPlay extends BaseActivity
        implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private MediaController mediaController;

    private TextView selectServerText;
    private TextView openMenuText;
    private ProgressBar progressBar;
    private TextView downloadRateText;
    private TextView loadRateText;
    private VideoView videoView;
    private Channel channel;
    private ArrayList<String> linkList;

    private String currentLink;
    private SlidingMenu slidingMenu;
    private Animation fadeOutAnimation;
    private ScreenSize screenSize;
    private ImageView closeButton;
    private ListView channelListView;
    private AdView adView;
    private ArrayList<Channel> channelList;
    private SurfaceHolder surfaceHolder;
    private int zoomMode = 2;
    private int serverIndex = 1;
    private boolean playing = false;
    private Timer timeoutTimer = null;
    private int FADE_DELAY = 2700;
    private PopupMenu serverPopup = null;
    private boolean firstPlay = false;
    private boolean playPauseClicked = false;
    private String plus_ = "plus=";
    private String vtvplay_ = "vtvplay=";
    private String htv_ = "htv=";
    private String htv2_ = "htv2=";
    private String vnn_ = "vnn=";
    private String tv_ = "tv=";
    private String post_ = "post=";
    private String talk_ = "talk=";
    private int TYPE_PLAY = 1;

    private String username = "V2toV2RWb3pWbnBhUlVJMVdWZG9kbUo1TldwaU1qQTk=",
            password = "VFZSSmVrNUVWVEk9";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A false check ends onCreate before any view is set. An exception from the check is only
        // logged, and setup continues.
        try {
            // Stop here if the Vitamio libraries are not ready
            if (!LibsChecker.checkVitamioLibs(this))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set content view

        setContentView(R.layout.activity_play_video);

        // Without network, nothing is bound and the timer is not started. setupSlidingMenu is
        // skipped too, and the screen closes.
        if (!AppController.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, R.string.text_unavailable_network_finish, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Allow Internet connection in main thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Bind views
            bindViews();

            // Setup view listeners
            setupViewListeners();

            // Initialize data
            initData();

            // Setup media control view
            setupMediaController();

            // Switch to the next server if nothing has started playing
            timeoutTimer = new Timer();
            // Fires 45 s after start and every 45 s after that. While nothing has reported
            // playing, each tick moves to the next server. When none is left, it shows the alert
            // and cancels itself. playing is set by any onInfo event and cleared only by
            // restartPlayback.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ActivityPlay.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityPlay.this.playing) {
                                if (!ActivityPlay.this.tryNextServer("")) {
                                    try {
                                        Toast.makeText(ActivityPlay.this, getString(R.string.text_alert_change_server), Toast.LENGTH_LONG).show();
                                        timeoutTimer.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            }, 45 * 1000, 45 * 1000);

            // This runs after bindViews, because setBehindWidth reads screenSize.
            setupSlidingMenu();
        }
    }

    /**
     * Switching channels goes through restartPlayback, because firstPlay is set before the link
     * resolves. linkList and the server popup are rebuilt for the new channel. A channel with no
     * links closes the activity.
     */
    private void playChannel() {
        firstPlay = true;
        expandChannelIds();
        linkList = parseServerList(channel.getLink());
        if (linkList == null || linkList.size() == 0) {
            finish();
        } else {
            currentLink = linkList.get(0);
            playLink();
        }
    }

    private void setupSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The menu takes half the screen width.
        slidingMenu.setBehindWidth(screenSize.getWidth() / 2);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        slidingMenu.setMenu(R.layout.layout_media_player_sliding_menu);

        channelListView = (ListView) slidingMenu.findViewById(R.id.list_content);

        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                openMenuText.setText(getString(R.string.text_close_menu));
                openMenuText.setVisibility(View.VISIBLE);
            }
        });

        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                openMenuText.setText(getString(R.string.text_open_menu));
                if (!mediaController.isShowing()) {
                    openMenuText.setVisibility(View.GONE);
                }
            }
        });

        loadChannelList();

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (slidingMenu != null && slidingMenu.isMenuShowing()) {
                    slidingMenu.toggle();
                }

                videoView.stopPlayback();
                progressBar.setVisibility(View.VISIBLE);
                // Failover starts over at the new channel's second link.
                serverIndex = 1;
                channel = channelList.get(position);
                closeButton.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);

                playChannel();
            }
        });
    }

    private void loadChannelList() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                fetchChannels();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A list that failed to load still yields an empty adapter, so the menu shows no
                // items instead of none being set.
                if (channelList == null) {
                    channelList = new ArrayList<Channel>();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ChannelAdapter adapter = new ChannelAdapter(ActivityPlay.this,
                                channelList);
                        channelListView.setAdapter(adapter);
                    }
                });
            }
        }.execute();
    }

    private ArrayList<Channel> fetchChannels() {
        ArrayList<Channel> result = null;
        if (channel != null) {
            if (channelList == null) {
                channelList = new ArrayList<Channel>();
            }
            channelList.clear();
            ArrayList<Channel> list = new ArrayList<Channel>();
            // Type 1 keeps the channels sharing the current channel's category. Types 2 to 4
            // replace channelList with the list AppController returns.
            if (TYPE_PLAY == 1) {
                list = AppController.getInstance().getChannels();
                if (list == null) {
                    return result;
                }
                for (int i = 0; i < list.size(); i++) {
                    Channel item = list.get(i);
                    if (item.getCategoryId() == channel.getCategoryId()) {
                        channelList.add(item);
                    }
                }
                // This runs on the AsyncTask worker thread. It relies on mediaController already
                // existing, which is why setupSlidingMenu runs last in onCreate.
                mediaController.setIsEnableSeeckbar(false);
            } else if (TYPE_PLAY == 2) { // Special channels
                channelList = AppController.getInstance().getFeaturedChannels();
                mediaController.setIsEnableSeeckbar(true);
            } else if (TYPE_PLAY == 3) { // Favorite channels
                channelList = AppController.getInstance().getFavoriteChannels();
            } else if (TYPE_PLAY == 4) { // Live match
                channelList = AppController.getInstance().getLiveMatchChannels();
            }
            result = channelList;
        }
        return result;
    }

    /**
     * serverIndex is 1-based and is advanced before the bounds check, so linkList.get(serverIndex
     * - 1) plays the next entry. Example: with 3 links and serverIndex 1, this plays index 1 and
     * the toast shows 1 then 2. Once serverIndex passes the list size it stays past it, so every
     * later call returns false and leaves currentLink alone.
     */
    private boolean tryNextServer(String reason) {
        serverIndex = serverIndex + 1;
        if (linkList != null && linkList.size() >= serverIndex
                && serverIndex > 0) {
            Toast.makeText(
                    ActivityPlay.this,
                    String.format(
                            Locale.ENGLISH,
                            getString(R.string.text_auto_connect_other_link),
                            serverIndex - 1, serverIndex),
                    Toast.LENGTH_LONG).show();
            currentLink = linkList.get(serverIndex - 1);
            playLink();
            return true;
        }
        return false;
    }

    private ArrayList<String> parseServerList(String link) {
        if (link == null || link.trim().length() == 0) {
            return null;
        }

        // String.split drops trailing empty strings, so the trailing comma left by
        // expandChannelIds adds no entry. Example: "a,b," gives ["a","b"].
        String array[] = link.split(",");

        if (array == null || array.length == 0) {
            return null;
        }

        // This method fills the linkList field as a side effect and returns it; a blank link or
        // one with no entries returns null and leaves the field alone, so playChannel keeps the
        // return value. Server names are numbered 1, 2, ... in link order.
        linkList = new ArrayList<String>();
        ArrayList<KeyValue> serverList = new ArrayList<KeyValue>();

        for (int i = 0; i < array.length; i++) {
            String item = array[i].trim();
            if (item == null) {
                continue;
            }
            linkList.add(item);
            String serverName = String.format(Locale.ENGLISH,
                    getString(R.string.text_server_name), linkList.size());
            serverList.add(new KeyValue(serverName, item));
        }

        /* Log */
        Logger.logError("mLinkList_channelLink", link);
        for (int i = 0; i < linkList.size(); i++) {
            Logger.logError("mLinkList_" + i, linkList.size() + "__"
                    + linkList.get(i));
        }
        serverPopup = new PopupMenu(this, serverList);
        // The popup marks the server about to play. serverIndex - 1 is its position at this
        // point.
        serverPopup.selectItemAt(serverIndex - 1);
        setupServerPopup();

        return linkList;
    }

    /**
     * Setup media controller
     */
    private void setupMediaController() {
        mediaController.setOnZoomStretchListener(new OnZoomStretchListener() {

            @Override
            public void setOnClickZoomStretchListener() {
                // Toggle between the two video layouts
                switch (zoomMode) {
                    case 1:
                        videoView.setVideoLayout(1, 0);
                        zoomMode = 2;
                        break;
                    case 2:
                        videoView.setVideoLayout(2, 0);
                        zoomMode = 1;
                        break;
                    default:
                        videoView.setVideoLayout(2, 0);
                        zoomMode = 2;
                        break;
                }
            }
        });
        mediaController.setOnPlayPauseListener(new OnPlayPauseListener() {

            @Override
            public void setOnClickPlayPauseListener(boolean isPlaying) {
                playPauseClicked = true;
            }
        });
        // The labels stay visible while the server popup or the sliding menu is open.
        mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {

            @Override
            public void onHidden() {
                if (serverPopup != null && !serverPopup.getPopupWindow().isShowing()) {
                    selectServerText.setVisibility(View.GONE);
                }
                if (!slidingMenu.isMenuShowing()) {
                    openMenuText.setVisibility(View.GONE);
                }
            }
        });
        mediaController.setOnShownListener(new MediaController.OnShownListener() {

            @Override
            public void onShown() {
                selectServerText.setVisibility(View.VISIBLE);
                openMenuText.setVisibility(View.VISIBLE);
            }
        });
        mediaController.setOnPlayPauseListener(new OnPlayPauseListener() {

            @Override
            public void setOnClickPlayPauseListener(boolean isPlaying) {
                if (!isPlaying) {
                    closeButton.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Bind views
     */
    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.probar);
        downloadRateText = (TextView) findViewById(R.id.text_download_rate);
        loadRateText = (TextView) findViewById(R.id.text_load_rate);
        selectServerText = (TextView) findViewById(R.id.text_select_server);
        openMenuText = (TextView) findViewById(R.id.text_open_left_menu);

        videoView = (VideoView) findViewById(R.id.video_media_player);
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        closeButton = (ImageView) findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeButton.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        mediaController = new MediaController(this, false);
        screenSize = new ScreenSize(this);

        WebView webonline = (WebView)findViewById(R.id.webonline);

        String data = "<img src='http://whos.amung.us/widget/YOUR_WIDGET_ID.png' width='0' border='0' height='0'>";

        webonline.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Setup listener for views
     */
    private void setupViewListeners() {
        selectServerText.setOnClickListener(this);
        openMenuText.setOnClickListener(this);

        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The fade hides the labels unless the server popup or the sliding menu is open
                // and still needs them.
                if (!serverPopup.getPopupWindow().isShowing()) {
                    selectServerText.setVisibility(View.GONE);
                }
                if (slidingMenu != null && !slidingMenu.isMenuShowing()) {
                    openMenuText.setVisibility(View.GONE);
                }
            }
        });

        scheduleFadeOut();

        getWindow().getDecorView().findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController == null) {
                    return;
                }

                // Labels toggle only when the controller is hidden and the video is stopped, or
                // when the controller is showing without the labels.
                if ((!mediaController.isShowing() && !videoView.isPlaying())
                        || (mediaController.isShowing() && !selectServerText.isShown())) {
                    if (!selectServerText.isShown()) {
                        selectServerText.setVisibility(View.VISIBLE);
                        openMenuText.setVisibility(View.VISIBLE);

                    } else {
                        selectServerText.setVisibility(View.GONE);
                        openMenuText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Initialize data
     */
    private void initData() {
        // The credential fields hold encoded text until this point and are decoded in place. This
        // must happen exactly once per instance, because a second decodeTriple pass would decode
        // already-plain text.
        username = decodeTriple(username);
        password = decodeTriple(password);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Bundle bundle = getIntent().getExtras();
        channel = bundle.getParcelable("channel");
        if (channel == null) {
            finish();
            return;
        }

        // TYPE_PLAY must be read before expandChannelIds, which only acts when it equals 4.
        TYPE_PLAY = bundle.getInt("TYPE_PLAY", 1);

        expandChannelIds();

        // Parse server list
        parseServerList(channel.getLink());

        // First play channel
        if (linkList == null || linkList.size() == 0) {
            finish();
        } else {
            currentLink = linkList.get(0);
            playLink();
        }
    }

    /**
     * Only TYPE_PLAY 4 expands links. Each comma-separated item is looked up as a channel name and
     * replaced by that channel's link, and unknown names are kept as they are. The Channel is
     * changed in place and the result ends with a comma. Example: "A,x" with A's link "l1,l2"
     * becomes "l1,l2,x,".
     */
    private void expandChannelIds() {
        if (TYPE_PLAY == 4) {
            String[] items = channel.getLink().split(",");
            String linkStr = "";
            for (int i = 0; i < items.length; i++) {
                Channel item = AppController.getInstance().getChannelByName(items[i]);
                if (item != null) {
                    linkStr += item.getLink() + ",";
                } else {
                    linkStr += items[i] + ",";
                }
            }
            channel.setLink(linkStr);
        }
    }

    private void startPlayback() {
        Logger.logError("PLAY_firstPlayChannel", currentLink);
        // From here on firstPlay is true, so later resolutions go through restartPlayback. That
        // path reuses the listeners and controller attached below.
        firstPlay = true;
        try {
            Uri uri = Uri.parse(currentLink);
            videoView.setVideoURI(uri);

            surfaceHolder = videoView.getHolder();
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);

            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            videoView.setOnInfoListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnBufferingUpdateListener(this);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setPlaybackSpeed(1.0f);
                    mp.setDisplay(surfaceHolder);
                    adjustVideoLayout(mp);

                    String fileName = String.format(Locale.ENGLISH, getString(R.string.text_watching_channel), channel.getName());
                    mediaController.setFileName(fileName);
                    mp.setScreenOnWhilePlaying(true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape video uses layout 2. Otherwise the view is sized to fit the screen at the video's
     * aspect ratio. Example: a 720x1280 video (ratio 0.5625) on a 1920x1080 screen (ratio 1.78)
     * gets height 1080 and width 607. For 0x0 video the ratio is NaN, the comparison is false, and
     * the width becomes 0.
     */
    private void adjustVideoLayout(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoHeight < videoWidth) {
            videoView.setVideoLayout(2, 0);
        } else {
            float videoRatio = (float) videoWidth / videoHeight;
            int screenWidth = screenSize.getWidth();
            int screenHeight = screenSize.getHeight();
            // Adjust the size of the video so it fits on the screen
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            float screenProportion = (float) screenWidth / screenHeight;

            if (videoRatio > screenProportion) {
                lp.width = screenWidth;
                lp.height = (int) (screenWidth / videoRatio);
            } else {
                lp.width = (int) (videoRatio * screenHeight);
                lp.height = screenHeight;
            }

            videoView.setLayoutParams(lp);
        }

    }

    /**
     * Swaps the URI on the already configured VideoView without re-registering listeners. It also
     * clears playing, so the timeout timer can switch servers again if this link never reports
     * info.
     */
    private void restartPlayback() {
        videoView.clearFocus();
        playing = false;
        videoView.stopPlayback();
        videoView.setVideoURI(Uri.parse(currentLink));
        videoView.requestFocus();
        // Marks the current server's entry in the server popup.
        serverPopup.selectItemAt(serverIndex - 1);
        /* Log */
        Logger.logError("PLAY_secondPlayChannel", currentLink);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Any info event counts as playing, which stops the timeout timer from switching servers.
        playing = true;

        switch (what) {
            // Buffering pauses playback and shows the spinner and the rate fields. Buffering end
            // restarts playback, and a failing start falls through to the next server.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    progressBar.setVisibility(View.VISIBLE);
                }
                downloadRateText.setText("");
                loadRateText.setText("");
                downloadRateText.setVisibility(View.VISIBLE);
                loadRateText.setVisibility(View.VISIBLE);

                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!videoView.isPlaying()) {
                    try {
                        videoView.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!tryNextServer("")) {
                            Toast.makeText(this, getString(R.string.text_alert_change_server), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
                downloadRateText.setVisibility(View.GONE);
                loadRateText.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                downloadRateText.setText(extra + "kb/s  ");
                break;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        loadRateText.setText(percent + "%");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (videoView != null) {
                videoView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (videoView != null) {
                videoView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true marks the error as handled, so the player does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (!tryNextServer("onError: what = " + what + ", extra = " + extra)) {
                Toast.makeText(this, getString(R.string.text_alert_change_server), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * finish can run from initData before the timer exists, so the timer is null-checked. Playback
     * is stopped only if it is playing.
     */
    @Override
    public void finish() {

        super.finish();
        if (timeoutTimer != null) {
            try {
                timeoutTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_select_server:
                openServerPopup();
                break;
            case R.id.text_open_left_menu:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
            default:
                break;
        }
    }

    private void openServerPopup() {
        serverPopup.showBelow(selectServerText);
    }

    private void setupServerPopup() {
        serverPopup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                serverPopup.dismiss();
                // serverIndex becomes the clicked position plus one, so the timeout's failover
                // continues from there.
                serverIndex = position + 1;
                serverPopup.selectItemAt(position);
                KeyValue item = null;
                try {
                    item = (KeyValue) parent.getAdapter().getItem(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (item == null) {
                    Toast.makeText(ActivityPlay.this, getString(R.string.text_error_channel), Toast.LENGTH_LONG)
                            .show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);

                    currentLink = item.getValue();

                    videoView.stopPlayback();
                    progressBar.setVisibility(View.VISIBLE);
                    playLink();
                }
            }
        });

        // Closing the popup also hides both labels.
        serverPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                selectServerText.setVisibility(View.GONE);
                openMenuText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This is a one-shot fade of the labels, 2700 ms after the listeners are set.
     */
    private void scheduleFadeOut() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FADE_DELAY);
                    ActivityPlay.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectServerText.startAnimation(fadeOutAnimation);
                            openMenuText.startAnimation(fadeOutAnimation);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            // With a "notify" extra, going back also opens ActivityMain.
            Bundle extras = this.getIntent().getExtras();
            if (extras != null
                    && extras.getBoolean("notify")) {
                this.finish();
                this.finish();
                startActivity(new Intent(this, ActivityMain.class));
            } else {
                finish();
            }
        }
    }

    private void fetchVtvLink(String videoId) {
        final String link = videoId;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Logger.logError("PLAY_VTVPLAY_firstPlayChannel_1", link);
                return new HttpRequester().sendGet(link);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    tryNextServer("");
                } else {
                    Logger.logError("PLAY_VTVPLAY_firstPlayChannel_2", result);
                    // Strip the first and last character of the response
                    currentLink = result.substring(1, result.length() - 1);
                    String[] splits = currentLink.split("&e=");
                    if (splits != null && splits.length >= 2) {
                        if (splits[1].length() >= 10) {
                            splits[1] = splits[1].substring(0, 10);
                            currentLink = splits[0] + "&e=" + splits[1];
                        }
                    }

                    if (firstPlay) {
                        restartPlayback();
                    } else {
                        startPlayback();
                    }
                }
            }
        }.execute();
    }


    /**
     * This is a two-request exchange. The first reply's first <response> supplies a "session"
     * value. The second request, made with that session, returns <stream> elements, and the url of
     * the last one wins. A null result means no session or an I/O failure.
     */
    public void fetchPlusLink(String videoId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String link = decodeTriple("WVVoU01HTklUVFpNZVRsb1kwZHJkV1JJV25kaVNGWjZURzB4ZGxsdGEzWmtibEl5WTBkNE1XTjVPWEJpYlZKc1pVTTFkMkZJUVhaaVZ6bHBZVlZHZDJGVE9UQmthVGx6WWpKa2NHSnFPVEZqTWxaNVltMUdkRnBVTUQwPQ==")
                        + username
                        + "&password="
                        + password
                        + decodeTriple("U20xR2QyTkdPVEphV0VwNllWYzVkVmd5VG5aYVIxVTVTbTFHZDJGV09YSmFXR3M1Wkc1U01sZ3pRbk5rV0U1bVdWYzFhMk50T1hCYVExcHJXbGhhY0ZreVZtWmtTR3gzV2xZNWNGcEVNSGc9");

                BufferedReader read = null;
                try {
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    String xmlString = "";
                    String readString;

                    read = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    // Lines are joined with no separator, so the parser sees the body without line
                    // breaks.
                    while ((readString = read.readLine()) != null) {
                        xmlString += readString;
                    }

                    read.close();

                    // Parse XML
                    XmlParser parser = new XmlParser();
                    Document doc = parser.parse(xmlString);
                    NodeList responseNodes = doc.getElementsByTagName("response");
                    String name = null;
                    int length = responseNodes.getLength();
                    for (int x = 0; x < length; x++) {
                        Element e = (Element) responseNodes.item(x);
                        name = parser.getChildValue(e, "session");
                        break;
                    }

                    Logger.logError(
                            " _firstPlayChannel_HEAD_1", name + "_" + videoId);
                    if (name == null) {
                        Logger.logError("test1A _", "name = null");
                        return null;
                    } else {
                        link = decodeTriple("WVVoU01HTklUVFpNZVRsb1kwZHJkV1JJV25kaVNGWjZURzB4ZGxsdGEzWmtibEl5WTBkNE1XTjVPWEJpYlZKc1pVTTFkMkZJUVhaaVZ6bHBZVlZHZDJGVE9UQmthVGx1V2xoU1ZHUklTbXhaVnpGV1kyMTNMMWt5YUdoaWJUVnNZa1F3UFE9PQ==") + videoId
                                + "&session=" + name + "&username="
                                + username
                                + decodeTriple("U20xR2QyTkdPVEphV0VwNllWYzVkVmd5VG5aYVIxVTVUVk5hYUdOSGJHWmhNbFkxVUZoYU1HUnNPWGRpU0ZaNldESkdkVnBJU25aaFYxRnRXa2RXTW1GWFRteFlNMUkxWTBkV1ptRlhVVGxOVVQwOQ==");
                        Logger.logError(
                                " _firstPlayChannel_HEAD_2", link);
                        url = new URL(link);
                        conn = url.openConnection();
                        xmlString = "";
                        read = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));

                        while ((readString = read.readLine()) != null) {
                            xmlString += readString;
                        }
                    }
                    read.close();
                    // Parse XML
                    doc = parser.parse(xmlString);
                    responseNodes = doc.getElementsByTagName("stream");
                    String streamUrl = null;
                    for (int x = 0, size = responseNodes.getLength(); x < size; x++) {
                        Element e = (Element) responseNodes.item(x);
                        streamUrl = parser.getChildValue(e, "url");
                    }
                    Logger.logError(
                            " _firstPlayChannel_HEAD_3", String.valueOf(streamUrl));
                    return streamUrl;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // A read that fails still closes its reader and the stream under it.
                    try {
                        if (read != null) {
                            read.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // A missing URL, or one containing "mp4", is skipped in favour of the next server.
                if (result == null || result.contains("mp4")) {
                    tryNextServer("");
                    return;
                }
                currentLink = result;
                if (firstPlay) {
                    restartPlayback();
                } else {
                    startPlayback();
                }
            }
        }.execute();
    }

    private void fetchHtvLink(String videoId) {
        final String link = videoId;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String url =
                        decodeTriple("WVVoU01HTkViM1pNTTJRelpIazFiMlJJV25aaWJYaHdZbTFWZFZreU9YUk1ibHAxVERKb01HUnNPWFJpTWpWd1pFYzVlVXh1UW05alFUMDk=")
                                + link;
                return new HttpRequester().sendGet(url);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    tryNextServer("");
                } else {
                    currentLink = result;

                    try {
                        String[] first = currentLink.split("file: \"");
                        String second = first[1];
                        String[] third = second.split("\",");
                        currentLink = third[0];

                        /* Log */
                        Logger.logError("getHtv_4", currentLink);
                        if (firstPlay) {
                            restartPlayback();
                        } else {
                            startPlayback();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tryNextServer("");
                    }
                }
            }
        }.execute();
    }

    /**
     * This runs synchronously from a local lookup with no request. With an empty pair list,
     * currentLink is played unchanged. When no pair matches the id, nothing is started here, and
     * only the timeout timer moves on.
     */
    private void fetchHtv2Link(String videoId) {
        ArrayList<StringPair> stringPairs = AppController.getInstance().getStringPairs();
        if (stringPairs.isEmpty()) {
            startPlayback();
        }
        for (int i = 0; i < stringPairs.size(); i++) {
            if (stringPairs.get(i).getFirst().equals(videoId)) {
                currentLink = stringPairs.get(i).getSecond();
                Logger.logError("getHtv2_1", currentLink);
                if (firstPlay) {
                    restartPlayback();
                } else {
                    startPlayback();
                }
                break;
            }
        }
    }

    private void fetchVnnLink(String videoId) {
        final String link = videoId;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String url =
                        decodeTriple("WVVoU01HTkViM1pNTWtaM1lWTTFkRnBYWkdoa1NGbDFaRzAwZGxsWVFuQk1NazUyWW01U2JHSnVVWFpRTWs1MlltNVNiR0p1VWtwU1JEQTk=")
                                + link
                                + "&token=&deviceID=1&IP=10.0.2.15";
                return new HttpRequester().sendGet(url);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    tryNextServer("");
                } else {
                    try {
                        // Uses the LinkContent of the first detail of the first element. Empty
                        // arrays or missing keys throw and fall through to the next server.
                        JSONArray array = new JSONArray(result);
                        JSONObject obj = (JSONObject) array.get(0);
                        JSONArray array2 = obj.getJSONArray("listContentDetail");
                        obj = (JSONObject) array2.get(0);
                        currentLink = obj.getString("LinkContent");
                        if (firstPlay) {
                            restartPlayback();
                        } else {
                            startPlayback();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tryNextServer("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        tryNextServer("");
                    }
                }
            }
        }.execute();
    }

    private void fetchTvLink(String videoId) {
        final String link = videoId;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String url =
                        decodeTriple("WVVoU01HTkViM1pNTWtaM1kwTTBlRTFFUmpKaWFUVnFZakl3ZG1JeWMzWT0=")
                                + link;
                // The whole reply body is used as the stream URL.
                return new HttpRequester().postWithTalachua(url);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    tryNextServer("");
                } else {
                    try {
                        currentLink = result;
                        if (firstPlay) {
                            restartPlayback();
                        } else {
                            startPlayback();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tryNextServer("");
                    }
                }
            }
        }.execute();
    }

    private void fetchPostLink(String videoId) {
        final String link = videoId;
        new AsyncTask<Void, Void, String>() {
            // The page named first in the reply, fetched with it off the UI thread.
            private String page;

            @Override
            protected String doInBackground(Void... voids) {
                String url = decodeTriple("WVVoU01HTkViM1pNTTFJeVRHcEZkMDFZV25WTWJVNTJZbE01YUdOSVFYWmtha2wyV2pKV01GZ3lSbmRoVXpWM1lVaEJQUT09");
                Logger.logError("getIdPlay_0", link + "_" + url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("talachua", "101vn"));
                params.add(new BasicNameValuePair("post", link));
                String xmlString = new HttpRequester().postForm(url, params);
                if (xmlString != null) {
                    page = new HttpRequester().sendGet(xmlString.split("\\|")[0]);
                }
                return xmlString;
            }

            @Override
            protected void onPostExecute(String result) {
                Logger.logError("getIdPlay_1", String.valueOf(result));
                if (result == null) {
                    tryNextServer("");
                } else {
                    try {
                        // The reply is read as "url|mode|pattern|separator". In "json" mode, the
                        // body of args[0] has a field "r" that is itself JSON text, and the stream
                        // URL is its field named args[2]. Otherwise args[2] is a regex whose group
                        // 1 is the URL, cut at the first match of the regex args[3]. A reply with
                        // too few parts throws and moves on to the next server.
                        String[] args = result.split("\\|");
                        Logger.logError("getIdPlay_2", String.valueOf(args.length));
                        String xml = page;
                        if (args[1].equals("json")) {
                            JSONObject mainObject = new JSONObject(xml);
                            String document = mainObject.getString("r");
                            mainObject = new JSONObject(document);
                            currentLink = mainObject.getString(args[2]);
                        } else {
                            Pattern pattern = Pattern.compile(args[2]);
                            Matcher matcher = pattern.matcher(xml);
                            if (matcher.find()) {
                                System.out.println(matcher.group(1));
                                currentLink = matcher.group(1);
                                String[] splits = currentLink.split(args[3]);
                                currentLink = splits[0];
                            } else {
                                // With no regex match, the link becomes just "http".
                                currentLink = "http";
                            }
                        }
                        Logger.logError("getIdPlay_3", String.valueOf(currentLink));
                        if (firstPlay) {
                            restartPlayback();
                        } else {
                            startPlayback();
                        }
                    } catch (Exception e) {
                        Logger.logError("getIdPlay_Exception", Log.getStackTraceString(e));
                        e.printStackTrace();
                        tryNextServer("");
                    }
                }
            }
        }.execute();
    }

    private void fetchTalkLink(String videoId) {
        final String link = videoId;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String url =
                        decodeTriple("WVVoU01HTkViM1pNTTBwc1kzazFhbU15TVRCWlYzaHlURzVhZFV3eVJuZGhVemwwWWpKS2NHSkhWWFphTWxZd1RGZE9iMWxYTlhWYVYzZDBZVmMxYldKNk9XcGhSMFoxWW0xV2MxQlJQVDA9")
                        + link
                        + decodeTriple("U201T2NGb3lOV2hrU0ZaNVdsUXdkMWx0UlhwUFIxWnJUbXBGTUZwdFdUTk5NbEpyVDFSamVsbHFSbXBPVkdob1RWZE5NVmxVVVhkYWFWb3dZakowYkdKcmRHeGxWREIwVFZSak5FMUVXWGhPWnowOQ==");
                return new HttpRequester().sendGet(url);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    tryNextServer("");
                } else {
                    try {
                        JSONObject mainObject = new JSONObject(result);
                        // The stream URL is read from the reply's "streamPath" field. A reply that
                        // is not JSON, or lacks that field, throws and moves on to the next
                        // server.
                        currentLink = mainObject.getString("streamPath");
                        if (firstPlay) {
                            restartPlayback();
                        } else {
                            startPlayback();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tryNextServer("");
                    }
                }
            }
        }.execute();
    }

    /**
     * Picks the resolver for the current link by its prefix, or plays the link directly.
     */
    private void resolveLink() {
        // Sleeper.sleep() runs on this worker thread. The prefix dispatch then runs on the UI
        // thread, so every fetcher, startPlayback and restartPlayback starts there.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Sleeper.sleep();
                ActivityPlay.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text after the prefix is taken as array[1], so at least one
                        // character must follow the prefix. For "plus=abc", split gives ["",
                        // "abc"]. The prefixes are plain letters, digits and '=', so using them as
                        // split patterns matches them literally. None of the prefixes begins
                        // another one, so the order of these checks does not change which branch
                        // runs.
                        if (currentLink.indexOf(vtvplay_) == 0) {
                            String array[] = currentLink.split(vtvplay_);
                            currentLink =
                                    decodeTriple("WVVoU01HTkViM1pNTTFvd1pHNUNjMWxZYTNWa2JUUjJXVmhDY0V3eVRtOVpWelYxV2xkM0wyTXpVbmxhVjBaMFlWZFJPUT09")
                                            + array[1];
                            /* Log */
                            Logger.logError("PLAY_VTVPLAY_firstPlayChannel_HEAD_2", currentLink);
                            fetchVtvLink(currentLink);
                        } else if (currentLink.indexOf(plus_) == 0) {
                            String array[] = currentLink.split(plus_);
                            fetchPlusLink(array[1]);
                        } else if (currentLink.indexOf(htv_) == 0) {
                            String array[] = currentLink.split(htv_);
                            fetchHtvLink(array[1]);
                        } else if (currentLink.indexOf(htv2_) == 0) {
                            String array[] = currentLink.split(htv2_);
                            fetchHtv2Link(array[1]);
                        } else if (currentLink.indexOf(vnn_) == 0) {
                            String array[] = currentLink.split(vnn_);
                            fetchVnnLink(array[1]);
                        } else if (currentLink.indexOf(tv_) == 0) {
                            String array[] = currentLink.split(tv_);
                            fetchTvLink(array[1]);
                        } else if (currentLink.indexOf(post_) == 0) {
                            String array[] = currentLink.split(post_);
                            fetchPostLink(array[1]);
                        } else if (currentLink.indexOf(talk_) == 0) {
                            String array[] = currentLink.split(talk_);
                            fetchTalkLink(array[1]);
                        } else {
                            // A link without a known prefix is played as a direct URI.
                            if (firstPlay) {
                                restartPlayback();
                            } else {
                                startPlayback();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    // Decodes a value that was Base64-encoded three times
    private String decodeTriple(String base64) {
        String str = base64;
        int count = 0;
        while (count < 3) {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            str = new String(data);
            base64 = str;
            count++;
        }
        return str;
    }

    private void playLink() {
        resolveLink();
    }

}
