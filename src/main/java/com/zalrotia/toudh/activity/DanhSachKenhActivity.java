/*
 * Lists the channels of one category received as the Parcelable "category" in the intent extras,
 * taking them from AppController by category id. A tap opens ActivityPlay with the tapped channel.
 * A long press opens a one-item dialog that stores the channel as a favourite in the database and
 * passes it to ActivityTV. Missing extras, a missing category or an empty list all end in a
 * non-cancelable dialog whose only button closes the screen. onCreate binds the list in
 * setupToolbar before loadChannels and setupListeners use it.
 */
package com.zalrotia.toudh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrotia.toudh.R;
import com.zalrotia.toudh.adapter.ChannelAdapter;
import com.zalrotia.toudh.database.FavouriteChannel;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Category;
import com.zalrotia.toudh.model.Channel;

import java.util.ArrayList;
import java.util.Locale;

public class DanhSachKenhActivity extends BaseActivity {
    /**** App UI ****/
    private ListView channelList;

    /**** App Attributes ****/
    private ChannelAdapter channelAdapter;
    /**
     * Filled by loadChannels; the adapter is built on this same list, so a list position indexes
     * it directly.
     */
    private ArrayList<Channel> channels;

    /**** Override Methods ****/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tivi);
        setupToolbar();
        loadChannels();
        // Listeners are attached even after the empty dialog; with no adapter set there are no
        // rows to click.
        setupListeners();
    }

    /***** UI Methods ****/
    private void setupToolbar() {
        // Bound here because loadChannels sets its adapter and setupListeners its listeners.
        channelList = (ListView) findViewById(R.id.list_content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /***** Event Methods ****/
    private void setupListeners() {
        // Set ListView item click listener
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("channel", channels.get(position));
                openActivity(DanhSachKenhActivity.this, ActivityPlay.class, bundle);
            }
        });

        // Set ListView item long click listener
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                Channel channel = channels.get(position);
                showFavouriteMenu(channel);
                // Returning true consumes the long press, so the plain click listener does not
                // also open the player.
                return true;
            }

        });
    }

    private void loadChannels() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // All three empty cases lead to the same dialog, which closes the screen.
            showEmptyDialog();
        } else {
            Category category = bundle.getParcelable("category");
            if (category == null) {
                showEmptyDialog();
            } else {
                getSupportActionBar().setTitle(category.getName());
                // The result may be null or empty; both fall through to the empty dialog below.
                channels = AppController.getInstance().getChannelsByCategory(category.getId());
                if (channels == null || channels.size() == 0) {
                    showEmptyDialog();
                } else {
                    channelAdapter = new ChannelAdapter(this, channels);
                    channelList.setAdapter(channelAdapter);
                }
            }
        }
    }

    // Display dialog in case of empty datas
    private void showEmptyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DanhSachKenhActivity.this);
        builder.setMessage(getString(R.string.empty_data));
        builder.setTitle(getString(R.string.load_fail_title));
        // Not cancelable, so Back cannot dismiss it; the only way out is OK, which finishes the
        // activity.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DanhSachKenhActivity.this.finish();
            }
        });
        builder.show();
    }

    // Show Favourite context menu
    private void showFavouriteMenu(final Channel channel) {
        if (channel != null) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_favourite_menu);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            ListView favouriteListView = (ListView) dialog.findViewById(R.id.list_content);

            // A single entry, so position 0 is the only possible click.
            final ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.add_favourite));
            ArrayAdapter contextMenuAdapter = new ArrayAdapter(this,
                    R.layout.item_context_menu, R.id.text_name, items);
            favouriteListView.setAdapter(contextMenuAdapter);
            favouriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    String clickedItem = items.get(position);
                    // The row is identified by comparing its label with the same string resource.
                    if (clickedItem.equals(getString(R.string.add_favourite))) {
                        // Opened before the lookup; the early return closes it again so an
                        // existing favourite leaves no open connection.
                        AppController.getInstance().getDatabaseHelper().open();
                        FavouriteChannel existFavourite = AppController.getInstance().getDatabaseHelper().getFavouriteByChannelId(channel.getId());
                        if (existFavourite != null) {
                            AppController.getInstance().getDatabaseHelper().close();
                            Toast.makeText(DanhSachKenhActivity.this, getString(R.string.text_exist_favourite_channel), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AppController.getInstance().getDatabaseHelper().open();
                        FavouriteChannel favouriteChannel = new FavouriteChannel(channel.getId(), 1);
                        long rowId = AppController.getInstance().getDatabaseHelper().insertFavourite(favouriteChannel);
                        // The row id returned by the insert is set on the object, then
                        // updateFavourite writes the record again with that id.
                        favouriteChannel.setId(rowId);
                        AppController.getInstance().getDatabaseHelper().updateFavourite(favouriteChannel);
                        AppController.getInstance().getDatabaseHelper().close();
                        // The channel is also handed to ActivityTV's shared instance, besides the
                        // database row.
                        ActivityTV.getInstance().addChannel(channel);
                        // The format string takes the channel name as its argument; Locale.ENGLISH
                        // fixes the formatting rules.
                        String message = String.format(Locale.ENGLISH, getString(R.string.text_add_favourite_channel_successful), channel.getName());
                        Toast.makeText(DanhSachKenhActivity.this, message, Toast.LENGTH_SHORT).show();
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
                // Home closes the screen; super still runs and its result is returned.
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
