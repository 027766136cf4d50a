/*
 * Robolectric tests for favourite channels, across the main screen, the category screen and a
 * category's channel list. Each test starts a fresh backend through Screens and stops it
 * afterwards. The helpers put favourites straight into the database, long-press list items and
 * then pick the single entry of the menu that appears, and read channel ids back from the
 * adapters. The assertions compare the toast text, the sorted database contents and the order of
 * each on-screen menu.
 */
package com.zalrotia.toudh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalrotia.toudh.activity.ActivityMain;
import com.zalrotia.toudh.activity.ActivityPlay;
import com.zalrotia.toudh.activity.ActivityTV;
import com.zalrotia.toudh.activity.DanhSachKenhActivity;
import com.zalrotia.toudh.database.DatabaseHelper;
import com.zalrotia.toudh.database.FavouriteChannel;
import com.zalrotia.toudh.model.Category;
import com.zalrotia.toudh.model.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Favourites in the main screen, browsing categories, a category's channels. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * The toast shown when a long-press tries to add a channel that is already a favourite.
     */
    private static final String EXISTS = "Kênh đã có trong danh sách yêu thích";
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A new backend for each test, so no test sees another test's server state.
        backend = Screens.startBackend();
    }

    @After
    public void tearDown() {
        Screens.stopBackend(backend);
    }

    /** Stores favourites as an earlier run would have (row ids 1.., channel ids 101..). */
    private static void store(int... channelIds) {
        DatabaseHelper db = new DatabaseHelper();
        db.open();
        for (int id : channelIds) {
            db.insertFavourite(new FavouriteChannel(id, 1));
        }
        db.close();
    }

    /** The channel ids in the database, sorted, read afresh. */
    private static List<Integer> stored() {
        List<Integer> ids = new ArrayList<>();
        // A new helper each time, so the ids come from the stored rows and not from any list held
        // in memory. They are sorted so comparisons do not depend on insertion order.
        for (FavouriteChannel f : new DatabaseHelper().getAllFavourites()) {
            ids.add(f.getChannelId());
        }
        Collections.sort(ids);
        return ids;
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Keeps the adapter's order unsorted, so assertions on it check the order the menu shows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Channel) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** Picks the only item of the favourite menu dialog just shown. */
    private static void chooseInMenu() {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_content)).performItemClick(null, 0, 0);
    }

    private static void longPress(ListView list, int position) {
        // Calls the listener directly with a null view and passes the position as the id; the menu
        // that this opens is then answered by chooseInMenu.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        chooseInMenu();
    }

    private static void longPressTivi(ActivityMain main, int channelId) {
        GridView grid = main.findViewById(R.id.gridview);
        ListAdapter cells = grid.getAdapter();
        // The grid mixes header cells with channel cells, so it searches for the Channel with the
        // given id and long-presses a freshly built view for that cell.
        for (int i = 0; i < cells.getCount(); i++) {
            if (cells.getItem(i) instanceof Channel && ((Channel) cells.getItem(i)).getId() == channelId) {
                cells.getView(i, null, grid).performLongClick();
                chooseInMenu();
                return;
            }
        }
        throw new AssertionError("no channel " + channelId);
    }

    private static int playedChannel(Activity from) {
        // getNextStartedActivity removes the recorded intent, so each started activity can be
        // checked only once; if nothing was started it returns null and the next line fails.
        Intent play = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityPlay.class.getName(), play.getComponent().getClassName());
        return play.<Channel>getParcelableExtra("channel").getId();
    }

    /** Opens ActivityTV through the fourth entry of the loaded main screen's left menu. */
    private static ActivityTV openTv() {
        ActivityMain main = Screens.loadedMain();
        // Robolectric only records the intent, so the helper starts ActivityTV itself from that
        // recorded intent.
        main.findViewById(R.id.text_xem_tivi).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTV.class.getName(), next.getComponent().getClassName());
        return Screens.start(ActivityTV.class, next);
    }

    private static void assertEmptyDialogCloses(Activity screen) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Không có dữ liệu", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK must finish the screen, so the wait ends only once isFinishing is true.
        Screens.waitFor(screen::isFinishing);
    }

    @Test
    public void tiviLongPressAddsFavouriteOnce() {
        // 201 is stored first so that the test can show a newly added favourite going to the end
        // of the menu.
        store(201);
        ActivityMain main = Screens.loadedMain();
        ListView menu = main.findViewById(R.id.list_favourite_channel);

        longPressTivi(main, 102);
        assertEquals("Đã thêm VTV3 vào danh sách yêu thích", ShadowToast.getTextOfLatestToast());
        // The database holds [102, 201] once sorted, while the menu shows [201, 102]: the stored
        // favourite first, then the one just added.
        assertEquals(List.of(102, 201), stored());
        assertEquals(List.of(201, 102), ids(menu));

        longPressTivi(main, 102);
        assertEquals(EXISTS, ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next EXISTS check come from the 201 press and not from the
        // 102 press before it.
        ShadowToast.reset();
        longPressTivi(main, 201);
        assertEquals(EXISTS, ShadowToast.getTextOfLatestToast());
        // Neither duplicate press changed the database or the menu.
        assertEquals(List.of(102, 201), stored());
        assertEquals(List.of(201, 102), ids(menu));
    }

    @Test
    public void rightMenuListsStoredFavouritesPlaysAndDeletes() {
        store(102, 301);
        ActivityMain main = Screens.loadedMain();
        ListView menu = main.findViewById(R.id.list_favourite_channel);
        assertEquals(List.of(102, 301), ids(menu));

        // Tapping the second menu item plays its channel, 301.
        menu.performItemClick(null, 1, 1);
        assertEquals(301, playedChannel(main));

        // Long-pressing the first item and choosing the menu entry deletes 102 from the database
        // and from the menu.
        longPress(menu, 0);
        assertEquals(List.of(301), stored());
        assertEquals(List.of(301), ids(menu));
    }

    @Test
    public void categoriesOpenTheirChannelsAndLeftMenuDeletesFavourite() {
        store(102, 301);
        ActivityTV tv = openTv();
        ListView categories = tv.findViewById(R.id.list_content);
        // The backend provides three categories.
        assertEquals(3, categories.getAdapter().getCount());

        categories.performItemClick(null, 1, 1);
        Intent next = shadowOf(tv).getNextStartedActivity();
        assertEquals(DanhSachKenhActivity.class.getName(), next.getComponent().getClassName());
        // The channel-list screen receives the clicked category as the "category" extra.
        assertEquals(((Category) categories.getAdapter().getItem(1)).getId(),
                next.<Category>getParcelableExtra("category").getId());

        ListView favourites = tv.findViewById(R.id.list_favourite_channel);
        assertEquals(List.of(102, 301), ids(favourites));
        longPress(favourites, 0);
        assertEquals(List.of(301), stored());
        assertEquals(List.of(301), ids(favourites));
    }

    @Test
    public void noCategoriesShowsDialogThatClosesTheScreen() {
        // main was never loaded here, so ActivityTV has no categories and must show the empty-data
        // dialog.
        assertEmptyDialogCloses(Screens.start(ActivityTV.class, new Intent()));
    }

    @Test
    public void categoryChannelsPlayAndAddFavouriteOnceIntoTheMenu() {
        ActivityTV tv = openTv();
        ListView favourites = tv.findViewById(R.id.list_favourite_channel);
        ListView categories = tv.findViewById(R.id.list_content);
        // Position 2 is the VTV category, whose channels have ids 101 to 104.
        categories.performItemClick(null, 2, 2);
        Category vtv = (Category) categories.getAdapter().getItem(2);
        DanhSachKenhActivity screen = Screens.start(DanhSachKenhActivity.class,
                shadowOf(tv).getNextStartedActivity());
        assertEquals("Kênh VTV", vtv.getName());
        assertEquals(vtv.getName(), screen.getActionBar().getTitle());
        ListView channels = screen.findViewById(R.id.list_content);
        assertEquals(List.of(101, 102, 103, 104), ids(channels));

        channels.performItemClick(null, 1, 1);
        assertEquals(102, playedChannel(screen));

        // Adds 102, then 103, then 102 again; the third press only shows EXISTS.
        longPress(channels, 1);
        assertEquals("Đã thêm VTV3 vào danh sách yêu thích", ShadowToast.getTextOfLatestToast());
        longPress(channels, 2);
        longPress(channels, 1);
        assertEquals(EXISTS, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(102, 103), stored());
        // The favourites menu on the category screen picks up channels added on the channel-list
        // screen, in the order they were added.
        assertEquals(List.of(102, 103), ids(favourites));

        longPress(favourites, 0);
        assertEquals(List.of(103), stored());
        assertEquals(List.of(103), ids(favourites));
    }

    @Test
    public void missingOrEmptyCategoryShowsDialogThatClosesTheScreen() {
        // Loading main first means the dialog below comes from the intent, not from data that was
        // never loaded.
        Screens.loadedMain();
        // A category with id 9, which has no channels in the loaded data.
        Category none = new Gson().fromJson("{\"id\": 9, \"name\": \"Trống\"}", Category.class);
        // The three cases are no extras, an unrelated extra, and a category that has no channels;
        // each must show the dialog and close the screen.
        for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("x", 1),
                new Intent().putExtra("category", none)}) {
            assertEmptyDialogCloses(Screens.start(DanhSachKenhActivity.class, intent));
        }
    }
}
