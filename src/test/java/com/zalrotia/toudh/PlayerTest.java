/*
 * Tests the channel player, ActivityPlay, and the replay player, ActivityVideo, against two local
 * HttpServers. One answers the app's requests from a queue of replies; the other serves a minimal
 * M3U playlist, or a 404 for paths that start with /404. setUp points HttpRequester at the reply
 * server before any activity starts. Each test queues the replies its links need, starts a player
 * with a channel and play type in the intent, then waits until the video view holds the expected
 * address. The held and release latches can park one request so a test can see the screen go on,
 * and tearDown finishes every tracked activity and stops both servers and any backend.
 */
package com.zalrotia.toudh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.zalrotia.toudh.activity.ActivityMain;
import com.zalrotia.toudh.activity.ActivityPlay;
import com.zalrotia.toudh.activity.ActivityVideo;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Channel;
import com.zalrotia.toudh.model.ScheduleDay;
import com.zalrotia.toudh.model.StringPair;
import com.zalrotia.toudh.model.TrucTiep;
import com.zalrotia.toudh.service.HttpRequester;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Playing a channel in ActivityPlay and watching a replay in ActivityVideo. The stream
 * providers are a server of the test's own that answers each request with the next queued reply
 * (500 once the queue is empty).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Taken in order by the server's handler thread and filled by the test thread, hence a
     * concurrent queue. When it is empty, the handler answers 500.
     */
    private final Queue<String> replies = new ConcurrentLinkedQueue<>();
    /**
     * Activities started through start(), finished in tearDown so that no player is left running
     * into the next test.
     */
    private final List<Activity> started = new ArrayList<>();
    private HttpServer server;
    private HttpServer streamServer;
    /** The stream server's address: a path starting with 404 can't be opened, any other can. */
    private String streams;
    /**
     * Base address of the reply server, which the tests also put into replies that name a further
     * page to fetch.
     */
    private String url;
    private BackendServer backend;
    /** A request for /held waits until the test releases it, or 5 s. */
    private final CountDownLatch held = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written on the server thread and read by the test thread, so volatile. It is true only when
     * release came within the 5 s wait.
     */
    private volatile boolean released;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestURI().getPath().equals("/held")) {
                held.countDown();
                try {
                    released = release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            String reply = replies.poll();
            byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body. An empty or missing reply
            // therefore sends no body, and a missing one comes with status 500.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(HttpRequester.SERVER_PROPERTY, url);
        streamServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        streamServer.createContext("/", exchange -> {
            boolean missing = exchange.getRequestURI().getPath().startsWith("/404");
            byte[] body = "#EXTM3U\n".getBytes(StandardCharsets.UTF_8);
            // A path under /404 gets a bodiless 404; any other path gets a 200 with the one-line
            // playlist.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
            exchange.getResponseBody().write(missing ? new byte[0] : body);
            exchange.close();
        });
        streamServer.start();
        // Ends in a slash, so a test writes streams + "a" for a playable path and streams + "404a"
        // for one that cannot be opened.
        streams = "http://127.0.0.1:" + streamServer.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        for (Activity activity : started) {
            activity.finish();
        }
        Screens.stopBackend(backend);
        server.stop(0);
        streamServer.stop(0);
    }

    /**
     * Only the name, category id and link vary; id 1 and the empty strings are the same for every
     * test channel.
     */
    private static Channel channel(String name, int categoryId, String link) {
        return new Channel(1, categoryId, name, "", link, "");
    }

    private <T extends Activity> T start(Class<T> type, Channel channel, int typePlay) {
        // TYPE_PLAY decides which list the side menu shows: 1 for tivi, 2 for replay, 3 for radio
        // and 4 for live, as the side-menu test checks.
        T activity = Screens.start(type, new Intent().putExtra("channel", channel).putExtra("TYPE_PLAY", typePlay));
        started.add(activity);
        return activity;
    }

    private static String played(Activity a) {
        // ActivityVideo plays through Android's VideoView, read by its Robolectric shadow;
        // ActivityPlay uses the Vitamio view, whose uri field is null until an address is set.
        if (a instanceof ActivityVideo) {
            return shadowOf((android.widget.VideoView) a.findViewById(R.id.video_view)).getVideoURIString();
        }
        Object uri = field(a.findViewById(R.id.video_media_player), "uri");
        return uri == null ? null : uri.toString();
    }

    /** What the Vitamio stand-in's VideoView was given; it has no getters of its own. */
    private static Object field(View video, String name) {
        try {
            Field field = VideoView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(video);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test, with the reflection error as its cause.
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the video view is given the address and, in ActivityPlay, has opened it and
     * plays; a failure names only the expected one.
     */
    private static void awaitPlaying(Activity a, String expected) {
        try {
            // ActivityPlay must also report playing, which shows the stream was actually opened;
            // for ActivityVideo the address alone is checked.
            Screens.waitFor(() -> expected.equals(played(a)) && (a instanceof ActivityVideo
                    || ((VideoView) a.findViewById(R.id.video_media_player)).isPlaying()));
        } catch (AssertionError e) {
            // Replaces the wait's own failure message with the address that was expected.
            throw new AssertionError("did not play " + expected);
        }
    }

    private static ListView openServers(Activity a) {
        a.findViewById(R.id.text_select_server).performClick();
        // The server picker is the application's latest popup; ActivityVideo uses the same picker
        // to list days.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.list_menu);
    }

    /** The popup's rows, the one marked as current in brackets. */
    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.text_name)).getText().toString();
            boolean marked = row.findViewById(R.id.image_selected).getVisibility() == View.VISIBLE;
            s.append(marked ? "[" + name + "] " : name + " ");
        }
        return s.toString().trim();
    }

    private static String menu(Activity a) {
        ListView list = a.findViewById(R.id.list_content);
        // The side-menu adapter is set after the activity starts, so the wait avoids reading a
        // null adapter.
        Screens.waitFor(() -> list.getAdapter() != null);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(((Channel) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        return s.toString().trim();
    }

    private static void assertShown(Activity a, boolean shown, int... ids) {
        for (int id : ids) {
            // The id's resource name labels a failure. Shown means VISIBLE and hidden means GONE,
            // so an INVISIBLE view fails both.
            assertEquals(a.getResources().getResourceEntryName(id), shown ? View.VISIBLE : View.GONE,
                    a.findViewById(id).getVisibility());
        }
    }

    private static String moved(Activity a, int from) {
        // Builds the toast for moving from server from to server from + 1, counting from 1, so
        // moved(a, 1) is the move from the first link to the second.
        return a.getString(R.string.text_auto_connect_other_link, from, from + 1);
    }

    @Test
    public void aTiviStreamThatOpensPlaysOneThatCannotMovesOnAndNoneLeftAlerts() throws Exception {
        backend = Screens.startBackend();
        ActivityMain main = Screens.loadedMain();
        GridView grid = main.findViewById(R.id.gridview);
        int cell = 0;
        // Skips heading cells until the first channel cell.
        while (!(grid.getAdapter().getItem(cell) instanceof Channel)) {
            cell++;
        }
        grid.getAdapter().getView(cell, null, grid).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A channel opened from the tivi grid starts the player with play type 1.
        assertEquals(1, intent.getIntExtra("TYPE_PLAY", 0));
        Channel channel = intent.getParcelableExtra("channel");

        // A link is a comma-separated list of servers, tried from the first.
        channel.setLink(streams + "a," + streams + "b");
        ActivityPlay a = start(ActivityPlay.class, channel, 1);
        awaitPlaying(a, streams + "a");
        assertShown(a, false, R.id.probar);
        // When the first server plays, no toast is shown.
        assertEquals(0, ShadowToast.shownToastCount());

        // The first server answers 404, so the player moves on to the second and shows the move
        // toast.
        channel.setLink(streams + "404a," + streams + "b");
        a = start(ActivityPlay.class, channel, 1);
        awaitPlaying(a, streams + "b");
        assertEquals(moved(a, 1), ShadowToast.getTextOfLatestToast());

        // With both servers failing, the player shows the move toast and then, with nothing left,
        // asks the user to change server.
        channel.setLink(streams + "404a," + streams + "404b");
        a = start(ActivityPlay.class, channel, 1);
        String alert = a.getString(R.string.text_alert_change_server);
        Screens.waitFor(() -> alert.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast(moved(a, 1)));
    }

    @Test
    public void eachLinkPrefixIsResolvedFromItsReplyAndPlayed() {
        AppController.getInstance().setStringPairs(new ArrayList<>(Arrays.asList(
                new StringPair("h1", streams + "h1"), new StringPair("h2", streams + "h2"))));
        // Each row holds a link, the address that must be played and the replies the server gives,
        // in order. vtvplay plays its quoted reply with e cut from 15 digits to the first 10. htv
        // takes jwplayer's file, and htv2 comes from the string pairs with no request. vnn takes
        // the first LinkContent, and tv plays the reply as is. post fetches the page named before
        // the first "|" and reads the address as JSON key src or by the regex, ending before "#".
        // talk takes streamPath, and a plain address plays with no request.
        String[][] cases = {
                // link, address played, the server's replies in order
                {"vtvplay=v", streams + "v?a=1&e=1234567890", "\"" + streams + "v?a=1&e=123456789012345\""},
                {"htv=h", streams + "h", "jwplayer({file: \"" + streams + "h\", width: 1})"},
                {"htv2=h2", streams + "h2"},
                {"vnn=n", streams + "n", "[{\"listContentDetail\":[{\"LinkContent\":\"" + streams + "n\"},{}]},{}]"},
                {"tv=t", streams + "t", streams + "t"},
                {"post=p", streams + "p", url + "/x|json|src", "{\"r\":\"{\\\"src\\\":\\\"" + streams + "p\\\"}\"}"},
                {"post=q", streams + "q", url + "/y|re|stream=([^\"]+)|#", "<a data=\"stream=" + streams + "q#k\">"},
                {"talk=k", streams + "k", "{\"streamPath\":\"" + streams + "k\"}"},
                {streams + "d", streams + "d"},
        };
        for (String[] c : cases) {
            // Queued before the player starts, because it resolves the link while starting.
            replies.addAll(Arrays.asList(c).subList(2, c.length));
            ActivityPlay a = start(ActivityPlay.class, channel("A", 1, c[0]), 1);
            awaitPlaying(a, c[1]);
            // An empty queue shows that the prefix made exactly as many requests as replies were
            // queued; htv2 and the plain address made none.
            assertTrue(c[0], replies.isEmpty());
            a.finish();
        }
    }

    @Test
    public void aPostLinksPageIsFetchedWhileTheScreenGoesOn() {
        // The reply names /held as the page to fetch, so that request is parked until the test
        // releases it.
        replies.addAll(Arrays.asList(url + "/held|json|src", "{\"r\":\"{\\\"src\\\":\\\"" + streams + "p\\\"}\"}"));
        ActivityPlay a = start(ActivityPlay.class, channel("A", 1, "post=p"), 1);
        // Waiting for the parked request shows the page fetch has begun, while the screen goes on.
        Screens.waitFor(() -> held.getCount() == 0);
        release.countDown();
        awaitPlaying(a, streams + "p");
        // released is false only if the handler gave up after 5 s without the test releasing it.
        assertTrue("the page was fetched on the UI thread", released);
    }

    @Test
    public void aPlayerErrorOrAMissingOrUnreadableReplyMovesToTheNextServer() {
        // talk=b gets this unreadable reply and fails, and vnn=c then finds the queue empty and
        // gets a 500, so both are skipped.
        replies.add("not json"); // for talk=; vnn= then gets a 500
        ActivityPlay a = start(ActivityPlay.class, channel("A", 1, streams + "a,talk=b,vnn=c," + streams + "d"), 1);
        awaitPlaying(a, streams + "a");
        // A player error on the first server starts the failover, which passes servers 2 and 3 and
        // plays 4; that shows the three move toasts.
        a.onError(null, 1, 0);
        assertEquals(moved(a, 1), ShadowToast.getTextOfLatestToast());
        awaitPlaying(a, streams + "d");
        assertTrue(ShadowToast.showedToast(moved(a, 2)));
        assertTrue(ShadowToast.showedToast(moved(a, 3)));
        assertEquals("Server 1 Server 2 Server 3 [Server 4]", rows(openServers(a)));

        // An error on the last server leaves nothing to move to.
        a.onError(null, 1, 0);
        assertEquals(a.getString(R.string.text_alert_change_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverPopupMarksTheCurrentServerAndPlaysTheClickedOne() {
        ActivityPlay a = start(ActivityPlay.class, channel("A", 1, streams + "a, " + streams + "b," + streams + "c"), 1);
        awaitPlaying(a, streams + "a");
        ListView servers = openServers(a);
        assertEquals("[Server 1] Server 2 Server 3", rows(servers));

        // Position 2 is the third row, so Server 3 plays and becomes the marked one.
        servers.performItemClick(null, 2, 2);
        awaitPlaying(a, streams + "c");
        assertEquals("Server 1 Server 2 [Server 3]", rows(servers));
        a.onError(null, 1, 0); // failover goes on after the clicked server: none is left
        assertEquals(a.getString(R.string.text_alert_change_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideMenuListsTheChannelsOfTheTypeAndPlaysTheClickedOne() {
        AppController app = AppController.getInstance();
        // Both A and C have category 1 and VTV6 has category 2, so the tivi menu lists only A and
        // C.
        app.setChannels(new ArrayList<>(Arrays.asList(channel("A", 1, streams + "a"),
                channel("VTV6", 2, streams + "v6a," + streams + "v6b"), channel("C", 1, streams + "c"))));
        app.setFeaturedChannels(new ArrayList<>(Arrays.asList(channel("R", 5, streams + "r"))));
        app.setFavoriteChannels(new ArrayList<>(Arrays.asList(channel("FM", 6, streams + "fm"))));
        // The first match's link names VTV6 and then its own address; the second match has an
        // empty link.
        app.setLiveMatches(new Gson().fromJson("[{name1:H,name2:V,link:'VTV6," + streams + "m1'},{name1:X,name2:Y,link:''}]",
                new TypeToken<ArrayList<TrucTiep>>() { }.getType()));

        // The four play types are started side by side, so each side menu can be compared with the
        // list it draws from.
        ActivityPlay tivi = start(ActivityPlay.class, app.getChannels().get(0), 1);
        ActivityPlay replay = start(ActivityPlay.class, app.getFeaturedChannels().get(0), 2);
        ActivityPlay radio = start(ActivityPlay.class, app.getFavoriteChannels().get(0), 3);
        ActivityPlay live = start(ActivityPlay.class, app.getLiveMatchChannels().get(0), 4);
        assertEquals("A C", menu(tivi));
        assertEquals("R", menu(replay));
        assertEquals("FM", menu(radio));
        // Live rows are named "name1 vs name2".
        assertEquals("H vs V X vs Y", menu(live));
        awaitPlaying(replay, streams + "r");
        awaitPlaying(radio, streams + "fm");
        // The match's link names VTV6: its two links come first, then the match's own.
        awaitPlaying(live, streams + "v6a");
        // The two VTV6 links and the match's own address make three servers.
        assertEquals("[Server 1] Server 2 Server 3", rows(openServers(live)));
        // A match without a link closes the player instead of playing the one before it.
        ((ListView) live.findViewById(R.id.list_content)).performItemClick(null, 1, 1);
        // Clicking the second match, whose link is empty, finishes the player.
        assertTrue(live.isFinishing());

        awaitPlaying(tivi, streams + "a");
        // Opening the left menu shows the channel list; a click on position 1 hides it and plays
        // channel C.
        tivi.findViewById(R.id.text_open_left_menu).performClick();
        ListView list = tivi.findViewById(R.id.list_content);
        assertTrue(list.isShown());
        list.performItemClick(null, 1, 1);
        assertFalse(list.isShown());
        awaitPlaying(tivi, streams + "c");
    }

    @Test
    public void bufferingShowsTheSpinnerAndRatesPausingShowsTheAdAndZoomSwitchesLayout() {
        ActivityPlay a = start(ActivityPlay.class, channel("A", 1, streams + "a"), 1);
        awaitPlaying(a, streams + "a");
        VideoView video = a.findViewById(R.id.video_media_player);
        ViewGroup parent = (ViewGroup) video.getParent();
        View playPause = null;
        View zoom = null;
        // The play and zoom buttons are found as the first two children of the MediaController
        // next to the video view.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof MediaController) {
                playPause = ((ViewGroup) parent.getChildAt(i)).getChildAt(0);
                zoom = ((ViewGroup) parent.getChildAt(i)).getChildAt(1);
            }
        }
        zoom.performClick();
        // Zoom switches the Vitamio layout mode to 2 and back to 1.
        assertEquals(2, field(video, "videoLayout"));
        zoom.performClick();
        assertEquals(1, field(video, "videoLayout"));

        // Buffering start pauses the video and shows the spinner and both rate texts; buffering
        // end resumes playing and hides them.
        a.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertFalse(video.isPlaying());
        assertShown(a, true, R.id.probar, R.id.text_download_rate, R.id.text_load_rate);
        a.onInfo(null, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 250);
        // A rate of 250 is shown as "250kb/s" followed by two spaces.
        assertEquals("250kb/s  ", ((TextView) a.findViewById(R.id.text_download_rate)).getText().toString());
        a.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(video.isPlaying());
        assertShown(a, false, R.id.probar, R.id.text_download_rate, R.id.text_load_rate);

        // Pausing shows the ad and its close button; playing again hides them.
        playPause.performClick();
        assertFalse(video.isPlaying());
        assertShown(a, true, R.id.adView, R.id.button_close);
        playPause.performClick();
        assertTrue(video.isPlaying());
        assertShown(a, false, R.id.adView, R.id.button_close);
    }

    @Test
    public void backClosesTheMenuThenFinishesWithNotifyOpensMainAndNoNetworkToasts() {
        ActivityPlay a = start(ActivityPlay.class, channel("A", 1, streams + "a"), 1);
        awaitPlaying(a, streams + "a");
        a.findViewById(R.id.text_open_left_menu).performClick();
        // The first back press only closes the open menu, and the second finishes the player
        // without starting another screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertFalse(a.findViewById(R.id.list_content).isShown());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        ActivityPlay notified = Screens.start(ActivityPlay.class,
                new Intent().putExtra("channel", channel("A", 1, streams + "a")).putExtra("notify", true));
        started.add(notified);
        awaitPlaying(notified, streams + "a");
        // A player opened from a notification returns to the main screen on back.
        notified.onBackPressed();
        assertTrue(notified.isFinishing());
        assertEquals(ActivityMain.class.getName(),
                shadowOf(notified).getNextStartedActivity().getComponent().getClassName());

        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ActivityPlay offline = start(ActivityPlay.class, channel("A", 1, streams + "a"), 1);
        // With no network, the player shows a toast and finishes at once, without playing.
        assertEquals(context.getString(R.string.text_unavailable_network_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void replayTabOpensTheVideoThatPlaysTheFirstDayAndThePopupPicksAnother() throws Exception {
        backend = Screens.startBackend();
        ActivityMain main = Screens.loadedMain();
        ((ListView) main.findViewById(R.id.list_replay)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A replay row starts the player with play type 2.
        assertEquals(2, intent.getIntExtra("TYPE_PLAY", 0));
        String link = ((Channel) intent.getParcelableExtra("channel")).getLink();
        ActivityVideo video = Screens.start(ActivityVideo.class, intent);
        started.add(video);
        // The day's code is added to the channel link; the first day listed is the backend's
        // latest, d16.
        awaitPlaying(video, link + "&d16"); // the backend's last day comes first
        ListView days = openServers(video);
        assertEquals("[16/12] 15/12 14/12", rows(days));

        // Picking the second day plays its code and moves the mark to that row.
        days.performItemClick(null, 1, 1);
        awaitPlaying(video, link + "&d15");
        assertEquals("16/12 [15/12] 14/12", rows(days));
        // The ad and its close button are shown after the day is picked, and the close button
        // hides both.
        assertShown(video, true, R.id.adView, R.id.button_close);
        video.findViewById(R.id.button_close).performClick();
        assertShown(video, false, R.id.adView, R.id.button_close);
    }

    @Test
    public void aTvReplayLinkIsResolvedThroughTheServerAndNoDaysToasts() {
        AppController app = AppController.getInstance();
        app.setScheduleDays(new Gson().fromJson("[{date:'1/1',code:d1},{date:'2/1',code:d2}]",
                new TypeToken<ArrayList<ScheduleDay>>() { }.getType()));
        // tv=r makes one request whose reply is the address, and the first day's code d1 is added
        // to it.
        replies.add(streams + "r");
        ActivityVideo video = start(ActivityVideo.class, channel("R", 5, "tv=r"), 2);
        awaitPlaying(video, streams + "r&d1");
        assertTrue(replies.isEmpty());

        app.setScheduleDays(new ArrayList<>());
        start(ActivityVideo.class, channel("R", 5, streams + "r"), 2);
        // With no days the replay cannot be built, so the error toast is shown.
        assertEquals(video.getString(R.string.text_error_video), ShadowToast.getTextOfLatestToast());
    }
}
