/*
 * Robolectric tests for the screens reached from the main screen: the Tivi grid, the live-match
 * list with pull-to-refresh, radio, and the two schedule web pages. setUp starts a fresh backend
 * and a main screen with its data loaded, and tearDown stops the backend. The helpers turn adapter
 * cells into text, check the recorded start intents and the play type, and send real touch events
 * for taps and pulls. Every check of a started activity uses up its intent, so later checks see
 * only newer starts.
 */
package com.zalrotia.toudh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotia.toudh.activity.ActivityMain;
import com.zalrotia.toudh.activity.ActivityPlay;
import com.zalrotia.toudh.activity.ActivityRadio;
import com.zalrotia.toudh.activity.LichBongDaActivity;
import com.zalrotia.toudh.activity.LichPhatSongActivity;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Channel;
import com.zalrotia.toudh.model.TrucTiep;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;

/**
 * Watching from the Tivi grid, the live match list, radio and the schedules, each started from
 * the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private BackendServer backend;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        backend = Screens.startBackend();
        main = Screens.loadedMain();
    }

    @After
    public void tearDown() {
        Screens.stopBackend(backend);
    }

    /** The header or channel name each visible cell shows, headers in brackets. */
    private static String cells(AbsListView grid) {
        StringBuilder sb = new StringBuilder();
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Builds a new view for each position instead of reading laid-out children, so it also
            // covers cells that are scrolled off screen.
            View v = a.getView(i, null, grid);
            TextView header = v.findViewById(R.id.header);
            TextView name = v.findViewById(R.id.text_name);
            // Visibility is checked before anything else, so filler cells that keep a short row in
            // place are left out even when they contain a header or name view.
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            } else if (header != null) {
                sb.append('[').append(header.getText()).append("] ");
            } else if (name != null) {
                sb.append(name.getText()).append(' ');
            }
        }
        return sb.toString().trim();
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Channel playing(Activity from, int typePlay) {
        Intent next = started(from, ActivityPlay.class);
        // A missing TYPE_PLAY reads as 0 and fails the check; these tests expect 1 from the grid,
        // 4 from a live match and 3 from radio.
        assertEquals(typePlay, next.getIntExtra("TYPE_PLAY", 0));
        return next.getParcelableExtra("channel");
    }

    /** Scrolls the grid's cell into view and touches the middle of it; returns the laid-out cell. */
    private static View tap(AbsListView grid, int position) {
        grid.setSelection(position);
        // Lets the list lay out after scrolling; only on-screen cells are children, so the child
        // index is the position minus the first visible position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = (cell.getLeft() + cell.getRight()) / 2f;
        float y = (cell.getTop() + cell.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart count as a tap, well short of a long press.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click that the list posts after the touch ends.
        shadowOf(Looper.getMainLooper()).idle();
        return cell;
    }

    private static void pull(ListView list) {
        // Ends 100 dp below the touch point at y 5; at density 1 that is y 105.
        float y = list.getResources().getDisplayMetrics().density * 100 + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void tiviGridShowsChannelsUnderCategoryHeadersAndTapPlaysThem() {
        AbsListView grid = main.findViewById(R.id.gridview);
        // VTV's fourth channel leaves its row short, and the HTV header follows it.
        assertEquals("[Kênh VTV] VTV1 VTV3 VTV6 VTV4 [Kênh HTV] HTV7 HTV9 HTV2 [Thể thao] K+1 VTC3",
                cells(grid));

        ListAdapter a = grid.getAdapter();
        View htv9 = null;
        for (int pos = 0; pos < a.getCount(); pos++) {
            if (a.getItem(pos) instanceof Channel) {
                Channel shown = (Channel) a.getItem(pos);
                View cell = tap(grid, pos);
                Channel channel = playing(main, 1);
                // The channel name is the failure message, so a wrong cell is named in the report.
                assertEquals(shown.getName(), shown.getId(), channel.getId());
                if (channel.getId() == 202) {
                    // The HTV9 channel (id 202) must arrive with this exact link, and its laid-out
                    // cell is kept for the long-press below.
                    assertEquals("htv2=htv9", channel.getLink());
                    htv9 = cell;
                }
            }
        }

        // A long-press opens the favourites menu instead of playing the channel; each earlier
        // tap's intent was already used up, so the null below means nothing new was started.
        assertTrue(htv9.performLongClick());
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView items = menu.findViewById(R.id.list_content);
        assertEquals(main.getString(R.string.add_favourite), items.getAdapter().getItem(0));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void liveMatchWithLinkPlaysAndWithoutLinkShowsMessage() {
        main.findViewById(R.id.tab3).performClick();
        ListView list = main.findViewById(R.id.list_tructiep);
        ListAdapter a = list.getAdapter();
        String[] expected = {"Hà Nội FC Viettel 19:00 16/12", "Hải Phòng Nam Định 18:00 17/12",
                "Bình Dương SLNA 17:00 18/12"};
        assertEquals(expected.length, a.getCount());
        for (int i = 0; i < expected.length; i++) {
            View v = a.getView(i, null, list);
            assertEquals(expected[i], ((TextView) v.findViewById(R.id.text_name1)).getText() + " "
                    + ((TextView) v.findViewById(R.id.text_name2)).getText() + " "
                    + ((TextView) v.findViewById(R.id.text_time)).getText());
        }

        // The match is passed to the player as a channel whose name joins the two teams with "vs".
        list.performItemClick(a.getView(0, null, list), 0, 0);
        Channel channel = playing(main, 4);
        assertEquals("Hà Nội FC vs Viettel", channel.getName());
        assertEquals("VTV6,http://live.toudh.invalid/match1/index.m3u8", channel.getLink());
        assertEquals("V-League", channel.getDescription());

        // The third match has no link, so it shows a message dialog and starts nothing.
        list.performItemClick(a.getView(2, null, list), 2, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.stream_link_null_msg), shadowOf(dialog).getMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pullRefetchesLiveListAndWithoutNetworkOnlyEndsRefresh() {
        main.findViewById(R.id.tab3).performClick();
        Screens.waitFor(() -> true);
        ListView list = main.findViewById(R.id.list_tructiep);
        ConnectivityManager cm = AppController.getInstance().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The list and adapter objects are saved so assertSame can show they were not replaced
        // while offline.
        ArrayList<TrucTiep> before = AppController.getInstance().getLiveMatches();
        ListAdapter shown = list.getAdapter();
        // Background tasks now wait in this queue, so a fetch that must not start shows at once.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        // With no active network the pull must end the refresh without starting a fetch.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(list);
        // The paused executor has nothing queued, so no background fetch was started.
        assertFalse(background.hasQueuedTasks());
        Screens.waitFor(() -> true);
        assertSame(before, AppController.getInstance().getLiveMatches());
        assertSame(shown, list.getAdapter());

        // The refresh above has ended, so a new pull starts another one.
        shadowOf(cm).setActiveNetworkInfo(network);
        pull(list);
        // runAll returning more than zero shows that this pull queued a fetch and then ran it.
        assertTrue(background.runAll() > 0);
        // Waits until the controller holds a new list object, not just one with new contents.
        Screens.waitFor(() -> AppController.getInstance().getLiveMatches() != before);
        ArrayList<TrucTiep> after = AppController.getInstance().getLiveMatches();
        assertEquals(3, after.size());
        assertEquals("Hải Phòng", after.get(1).getHomeTeam());
        // The new list gets a new adapter, which serves the very match objects that were fetched.
        assertNotSame(shown, list.getAdapter());
        assertSame(after.get(1), list.getAdapter().getItem(1));
    }

    @Test
    public void radioFromLeftMenuListsRadioChannelsPlaysAndHomeCloses() {
        main.findViewById(R.id.text_radio).performClick();
        ActivityRadio radio = Screens.start(ActivityRadio.class, started(main, ActivityRadio.class));
        ListView list = radio.findViewById(R.id.list_replay);
        // The radio list shows two channels, in this order.
        assertEquals("VOV1 VOV3", cells(list));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Radio plays with type 3; the second item is channel 602 with its audio link.
        Channel channel = playing(radio, 3);
        assertEquals(602, channel.getId());
        assertEquals("http://radio.toudh.invalid/vov3.aac", channel.getLink());

        shadowOf(radio).clickMenuItem(android.R.id.home);
        // The home button in the action bar finishes the radio screen.
        assertTrue(radio.isFinishing());
    }

    @Test
    public void schedulesFromLeftMenuKeepLinksInTheirWebViewAndHomeCloses() {
        // Each row holds the left-menu view id, the activity it opens and that activity's title,
        // so both screens go through the same checks.
        Object[][] screens = {
                {R.id.text_calendar, LichPhatSongActivity.class, R.string.lich_phat_song},
                {R.id.text_lich_bong_da, LichBongDaActivity.class, R.string.lich_bong_da},
        };
        for (Object[] s : screens) {
            main.findViewById((Integer) s[0]).performClick();
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) s[1];
            Activity screen = Screens.start(type, started(main, type));
            assertEquals(screen.getString((Integer) s[2]), screen.getActionBar().getTitle().toString());

            WebView web = screen.findViewById(R.id.webview);
            // The page is loaded as soon as the screen starts.
            assertTrue(shadowOf(web).getLastLoadedUrl() != null);
            String link = "http://127.0.0.1/next";
            // true means the client handles the link itself, and the last loaded URL shows it
            // opened in this same WebView.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            assertEquals(link, shadowOf(web).getLastLoadedUrl());

            shadowOf(screen).clickMenuItem(android.R.id.home);
            // The home button closes each schedule screen.
            assertTrue(screen.isFinishing());
        }
    }
}
