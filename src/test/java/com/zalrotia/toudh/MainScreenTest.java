/*
 * Drives the main screen under Robolectric against a local backend that serves a JSON data file,
 * and checks what a load does. The checks cover the three tabs it fills and the AppController
 * state it sets, the update, offline and failed-load dialogs, tab and swipe paging, the two
 * sliding menus, and the back-press rating dialog. Each test points HttpRequester at its backend
 * through a system property before building the activity, because the activity requests its data
 * while it is being set up. Dialog and menu helpers idle the main looper by hand, since work
 * posted by click handlers runs only then.
 */
package com.zalrotia.toudh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalrotia.toudh.activity.ActivityMain;
import com.zalrotia.toudh.activity.ActivityRadio;
import com.zalrotia.toudh.activity.FragmentTrucTiep;
import com.zalrotia.toudh.activity.LichBongDaActivity;
import com.zalrotia.toudh.activity.LichPhatSongActivity;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Channel;
import com.zalrotia.toudh.model.TrucTiep;
import com.zalrotia.toudh.service.HttpRequester;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Loading the main screen, switching its tabs, its menus and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by each test that starts a backend and stopped in tearDown; tests that start a second
     * backend stop the first themselves, because the field is overwritten. It stays null in tests
     * that start none.
     */
    private BackendServer backend;

    @After
    public void tearDown() {
        Screens.stopBackend(backend);
    }

    /** Starts a backend stand-in that serves its data file with one text replaced. */
    private void startBackend(String from, String to) throws Exception {
        String data;
        try (InputStream in = BackendServer.class.getResourceAsStream("backend.json")) {
            data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fails when the text to replace is not in the data file, so a changed file cannot leave
        // the served data untouched and let the test pass on the wrong data.
        assertTrue(data.contains(from));
        backend = new BackendServer(0, data.replace(from, to).getBytes(StandardCharsets.UTF_8));
        // Must happen before any activity is built, since loading starts during setup and reads
        // this property to find the server.
        System.setProperty(HttpRequester.SERVER_PROPERTY, backend.url());
    }

    /**
     * Renders every cell through the adapter and keeps the header text of visible cells that have
     * a header view, so channel cells drop out and only the category headings remain, in grid
     * order.
     */
    private static List<String> headers(GridView grid) {
        List<String> titles = new ArrayList<>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            TextView header = cell.findViewById(R.id.header);
            if (header != null && cell.getVisibility() == View.VISIBLE) {
                titles.add(header.getText().toString());
            }
        }
        return titles;
    }

    /** The newest message dialog shown, passing over the loading dialog. */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back. ProgressDialog is a subclass of AlertDialog, so it
        // has to be excluded by name, or the loading spinner could be returned instead of the
        // message.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the button handler posted, such as the next dialog or finishing the
        // activity, before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Climbs parent views until it reaches a SlidingMenu. The view must sit inside one: otherwise
     * the climb runs out of parents and getParent is called on null.
     */
    private static SlidingMenu menuOf(View view) {
        ViewParent parent = view.getParent();
        while (!(parent instanceof SlidingMenu)) {
            parent = parent.getParent();
        }
        return (SlidingMenu) parent;
    }

    /** Draws a second of frames, as a device does, so that a smooth scroll runs to its end. */
    private static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out;
        // Bitmap.createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 60 frames of 16 ms advance the clock by 960 ms, and each draw lets the pager compute its
        // next scroll step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void loadFillsTheThreeTabs() throws Exception {
        backend = Screens.startBackend();
        ActivityMain main = Screens.loadedMain();

        // The expected headings, row counts, first day code, first string pair and favorite count
        // all come from backend.json. A null alert means the load raised neither an update nor an
        // error dialog.
        assertEquals(List.of("Kênh VTV", "Kênh HTV", "Thể thao"), headers(main.findViewById(R.id.gridview)));
        assertEquals(2, ((ListView) main.findViewById(R.id.list_replay)).getAdapter().getCount());
        assertEquals(3, ((ListView) main.findViewById(R.id.list_tructiep)).getAdapter().getCount());
        assertEquals("d16", AppController.getInstance().getScheduleDays().get(0).getCode());
        assertEquals("htv7", AppController.getInstance().getStringPairs().get(0).getFirst());
        assertEquals(2, AppController.getInstance().getFavoriteChannels().size());
        assertNull(alert());
    }

    @Test
    public void newerVersionWithLinkShowsUpdateDialogAndWithoutLinkNone() throws Exception {
        // Raising the served version from 1 to 9 makes the app see a newer release and show the
        // update message.
        startBackend("\"version\": \"1\"", "\"version\": \"9\"");
        Screens.loadedMain();
        AlertDialog update = alert();
        assertEquals("Đã có phiên bản mới", shadowOf(update).getMessage().toString());
        // Stopped here because startBackend overwrites the field, and tearDown would then stop
        // only the second backend.
        Screens.stopBackend(backend);

        // The same newer version with an empty link must show no dialog.
        startBackend("\"link\": \"http://update.toudh.invalid/app\", \"version\": \"1\"",
                "\"link\": \"\", \"version\": \"9\"");
        // Clears the first load's dialogs, so alert() sees only what the second load shows.
        ShadowDialog.reset();
        Screens.loadedMain();
        assertNull(alert());
    }

    @Test
    public void emptyListsShowTextEmpty() throws Exception {
        // Every list is empty and the update entry keeps version 1, so no dialog is expected, only
        // the empty-state views.
        String data = "\"category\": []," + "\"channel\": [], \"channel_xemlai\": [], \"Ngayxem\": [],"
                + " \"channel_radio\": [], \"Link_fpt\": \"\", \"update\": [{\"code\": \"1\", \"message\": \"\","
                + " \"link\": \"\", \"version\": \"1\"}], \"channel_tructiep\": [], \"data\": []";
        backend = new BackendServer(0, ("{" + data + "}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(HttpRequester.SERVER_PROPERTY, backend.url());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The live matches are set last in the load, and an empty list is still non-null, so this
        // marks the end of loading.
        Screens.waitFor(() -> AppController.getInstance().getLiveMatches() != null);

        int[] lists = {R.id.gridview, R.id.list_replay, R.id.list_tructiep};
        for (int list : lists) {
            // Each list and its text_empty view share a parent, so the empty text is looked up
            // next to the list it belongs to.
            View tab = (View) main.findViewById(list).getParent();
            assertEquals(View.VISIBLE, tab.findViewById(R.id.text_empty).getVisibility());
            assertEquals(View.GONE, main.findViewById(list).getVisibility());
        }

        // A later load with matches shows the live list again, where a pull can reach it.
        AppController.getInstance().setLiveMatches(new Gson().fromJson("[{name1:H,name2:V,link:x}]",
                new TypeToken<ArrayList<TrucTiep>>() { }.getType()));
        ((FragmentTrucTiep) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2")).loadMatches();
        // The live page was found by the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:<pager id>:<position>", here position 2; loadMatches re-reads the one
        // match set above.
        View live = main.findViewById(R.id.list_tructiep);
        assertEquals(View.GONE, ((View) live.getParent()).findViewById(R.id.text_empty).getVisibility());
        assertEquals(View.VISIBLE, live.getVisibility());
    }

    @Test
    public void noNetworkOffersExitAndRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline before it sends any
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        AlertDialog dialog = alert();
        assertEquals(str(R.string.text_not_connect_network), shadowOf(dialog).getMessage().toString());
        assertEquals(str(R.string.thu_lai), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Retry is the negative button. The device is still offline, so retrying must show a fresh
        // dialog, which the identity check below confirms.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(alert() != dialog);
        // The positive button of the offline dialog exits the app.
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedRequestOffersRetryThatLoadsAgain() throws Exception {
        backend = Screens.startBackend();
        String working = backend.url();
        // A server that was started and then stopped yields an address where nothing listens, so
        // the first request fails.
        BackendServer closed = BackendServer.start(0);
        closed.stop();
        System.setProperty(HttpRequester.SERVER_PROPERTY, closed.url());
        Robolectric.buildActivity(ActivityMain.class).setup();
        Screens.waitFor(() -> alert() != null);

        AlertDialog dialog = alert();
        assertEquals(str(R.string.load_fail_message), shadowOf(dialog).getMessage().toString());
        assertEquals(str(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // A failed load leaves the channel list null rather than empty.
        assertNull(AppController.getInstance().getChannels());
        // The address is switched back before retrying, so the retried load reaches the working
        // backend.
        System.setProperty(HttpRequester.SERVER_PROPERTY, working);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Screens.waitFor(() -> AppController.getInstance().getChannels() != null);
        // backend.json holds 9 channels.
        assertEquals(9, AppController.getInstance().getChannels().size());
    }

    @Test
    public void tabsMoveThePagerAndItsUnderline() throws Exception {
        backend = Screens.startBackend();
        ActivityMain main = Screens.loadedMain();
        ViewPager pager = main.findViewById(R.id.pager);
        int[] lines = {R.id.line_tab1, R.id.line_tab2, R.id.line_tab3};

        main.findViewById(R.id.tab2).performClick();
        // The tab click starts a smooth scroll, which finishes only while frames are drawn.
        drawFrames(main);
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            // Only the underline of the current tab is visible; the others are INVISIBLE, not
            // GONE.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, main.findViewById(lines[i]).getVisibility());
        }
        // Back on Tivi, a finger drags from right to left across a channel cell.
        main.findViewById(R.id.tab1).performClick();
        drawFrames(main);
        GridView grid = main.findViewById(R.id.gridview);
        View cell = null;
        // Grid children are indexed from the first visible position, so i serves as both the child
        // index and the offset. The loop has no bound and relies on a channel being on screen.
        for (int i = 0; cell == null; i++) {
            if (grid.getItemAtPosition(grid.getFirstVisiblePosition() + i) instanceof Channel) {
                cell = grid.getChildAt(i);
            }
        }
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        // The drag starts at three quarters of the cell width and moves left in five steps of a
        // tenth, so it covers half the cell in 60 ms; for a 200 px cell it runs from x 150 to 50.
        float x = at[0] + cell.getWidth() * 0.75f;
        float y = at[1] + cell.getHeight() / 2f;
        float step = cell.getWidth() / 10f;
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            float to = x - step * i;
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, to, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - step * 5, y, 0));
        // The swipe over the grid moved the pager from page 0 to page 1, and the underline
        // followed.
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, main.findViewById(lines[i]).getVisibility());
        }

        // A notify extra opens the main screen on its third page.
        Intent notify = new Intent().putExtra("notify", true);
        ActivityMain notified = Screens.start(ActivityMain.class, notify);
        assertEquals(2, ((ViewPager) notified.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, notified.findViewById(R.id.line_tab3).getVisibility());
        assertEquals(View.INVISIBLE, notified.findViewById(R.id.line_tab1).getVisibility());
    }

    @Test
    public void menusToggleOpenScreensAndBackCloses() throws Exception {
        backend = Screens.startBackend();
        ActivityMain main = Screens.loadedMain();
        SlidingMenu left = menuOf(main.findViewById(R.id.text_radio));
        SlidingMenu right = menuOf(main.findViewById(R.id.list_favourite_channel));

        // Home opens the left menu. Favorite while the left one is open closes both rather than
        // switching, and a second favorite opens the right one.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(left.isMenuShowing());
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        assertFalse(left.isMenuShowing());
        assertFalse(right.isMenuShowing());
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        assertTrue(right.isMenuShowing());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertFalse(right.isMenuShowing());
        assertFalse(left.isMenuShowing());

        int[] entries = {R.id.text_radio, R.id.text_calendar, R.id.text_lich_bong_da};
        Class<?>[] screens = {ActivityRadio.class, LichPhatSongActivity.class, LichBongDaActivity.class};
        for (int i = 0; i < 3; i++) {
            // Each entry is clicked with the left menu open; the click must close it and start the
            // matching screen.
            left.toggle();
            main.findViewById(entries[i]).performClick();
            assertFalse(left.isMenuShowing());
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        right.toggle();
        // Back first closes an open menu, without reaching the rating dialog.
        main.onBackPressed();
        assertFalse(right.isMenuShowing());
        assertNull(alert());
    }

    @Test
    public void backShowsRatingDialogThatRatesOrExits() throws Exception {
        backend = Screens.startBackend();
        ActivityMain main = Screens.loadedMain();

        main.onBackPressed();
        // The rating dialog's positive button opens the store page for the app's package.
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.zalrotia.toudh"), store.getData());

        // With activity checking on, starting an intent that no activity resolves throws, so the
        // second rating attempt takes the path that shows the toast and keeps the screen open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.onBackPressed();
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Vui lòng cài đặt CH Play trước.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        AlertDialog rating = alert();
        assertNotNull(rating);
        // The negative button of the rating dialog closes the app.
        click(rating, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }
}
