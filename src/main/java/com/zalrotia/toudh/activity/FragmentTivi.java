package com.zalrotia.toudh.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotia.toudh.R;
import com.zalrotia.toudh.adapter.TiviAdapter;
import com.zalrotia.toudh.database.FavouriteChannel;
import com.zalrotia.toudh.listener.ChannelClickListener;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Category;
import com.zalrotia.toudh.model.Channel;
import com.zalrotia.toudh.ui.CategoryComparator;
import com.zalrotia.toudh.ui.ChannelComparator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Builds a grid of all channels with a header for each run of channels in one category.
 * loadChannels sorts the channels, walks them and records a section wherever the category id
 * changes. SimpleSectionedGridAdapter then draws those headers over the TiviAdapter cells. Clicks
 * reach TiviAdapter's ChannelClickListener. A tap opens ActivityPlay with TYPE_PLAY 1, and a long
 * press opens a favourite dialog that writes to the database and calls ActivityMain.addFavourite.
 * loadChannels is public and needs onCreateView to have set rootView and gridView.
 */
public class FragmentTivi extends Fragment {
    /**** App UI ****/
    private View rootView;
    private GridView gridView;

    /**** App Attributes ****/
    private TiviAdapter channelAdapter;
    private ArrayList<Channel> channels;
    private ArrayList<Category> categories;
    /**
     * Created once with the fragment; loadChannels only appends to it and never clears it.
     */
    private ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<>();

    /**** Override Methods ****/
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_tivi, container, false);
        initViews();
        return rootView;
    }

    /**** Create initViews() that contains all code for initializing views and variables ****/
    private void initViews() {
        gridView = (GridView) rootView.findViewById(R.id.gridview);
    }

    /**** Load channels into the GridView, with a section header per category ****/
    public void loadChannels() {
        channels = AppController.getInstance().getChannels();
        categories = AppController.getInstance().getCategories();
        // A header is added wherever neighbouring channels differ in category id. Each category
        // gets a single header only if the comparator keeps its channels adjacent.
        Collections.sort(channels, new ChannelComparator());
        Collections.sort(categories, new CategoryComparator());
        Collections.reverse(categories);
        int currentCategoryId;
        if (channels != null && channels.size() > 0) {
            currentCategoryId = channels.get(0).getCategoryId();
            // The first section always starts at index 0, named after the first channel's
            // category.
            sections.add(new SimpleSectionedGridAdapter.Section(0, AppController.getInstance().getCategoryById(currentCategoryId).getName()));
            // Example: category ids [3,3,5,5,5,7] give sections at 0 (3), 2 (5) and 5 (7). Index 0
            // matches currentCategoryId, so it adds no second header.
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (channel.getCategoryId() != currentCategoryId) {
                    currentCategoryId = channel.getCategoryId();
                    sections.add(new SimpleSectionedGridAdapter.Section(i, AppController.getInstance().getCategoryById(currentCategoryId).getName()));
                }
            }
        } else {
            // An empty list lets the adapter and the size check below work with no sections.
            channels = new ArrayList<>();
        }
        channelAdapter = new TiviAdapter(getActivity(), channels);
        SimpleSectionedGridAdapter simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(getActivity(),
                channelAdapter, R.layout.grid_item_header, R.id.header_layout, R.id.header);
        simpleSectionedGridAdapter.setGridView(gridView);
        // The array is sized to the list, so toArray fills it instead of allocating another.
        SimpleSectionedGridAdapter.Section[] dummy = new SimpleSectionedGridAdapter.Section[sections.size()];
        simpleSectionedGridAdapter.setSections(sections.toArray(dummy));
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(channelAdapter);
        alphaInAnimationAdapter.setAbsListView(gridView);
        gridView.setAdapter(simpleSectionedGridAdapter);
        TextView txtEmpty = (TextView) rootView.findViewById(R.id.text_empty);
        // channels is non-null here because the else branch above replaced a missing or empty
        // list.
        if (channels.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
        // The listener is attached to the adapter built in this call, so it must follow the
        // adapter's creation.
        setupListener();
    }

    private void setupListener() {
        channelAdapter.setListener(new ChannelClickListener() {
            @Override
            public void onChannelLongClick(Channel channel) {
                showFavouriteMenu(channel);
            }

            @Override
            public void onChannelClick(Channel channel) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("channel", channel);
                // Value 1 under this key, against 2 in FragmentReplay and 4 in FragmentTrucTiep.
                bundle.putInt("TYPE_PLAY", 1);
                ((ActivityMain)getActivity()).openActivity(getActivity(), ActivityPlay.class, bundle);
            }
        });
    }

    // Show Favourite context menu
    private void showFavouriteMenu(final Channel channel) {
        if (channel != null) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_favourite_menu);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            ListView favouriteListView = (ListView) dialog.findViewById(R.id.list_content);

            final ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.add_favourite));
            ArrayAdapter contextMenuAdapter = new ArrayAdapter(getActivity(),
                    R.layout.item_context_menu, R.id.text_name, items);
            favouriteListView.setAdapter(contextMenuAdapter);
            favouriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    String clickedItem = items.get(position);
                    // The label is matched against the same string resource that filled the single
                    // row.
                    if (clickedItem.equals(getString(R.string.add_favourite))) {
                        AppController.getInstance().getDatabaseHelper().open();
                        FavouriteChannel existFavourite = AppController.getInstance().getDatabaseHelper().getFavouriteByChannelId(channel.getId());
                        if (existFavourite != null) {
                            // Closes the connection opened above before returning, since the
                            // channel is already a favourite.
                            AppController.getInstance().getDatabaseHelper().close();
                            Toast.makeText(getActivity(), getString(R.string.text_exist_favourite_channel), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AppController.getInstance().getDatabaseHelper().open();
                        FavouriteChannel favouriteChannel = new FavouriteChannel(channel.getId(), 1);
                        long rowId = AppController.getInstance().getDatabaseHelper().insertFavourite(favouriteChannel);
                        // The insert's row id is set on the object, then the record is written
                        // again with that id.
                        favouriteChannel.setId(rowId);
                        AppController.getInstance().getDatabaseHelper().updateFavourite(favouriteChannel);
                        AppController.getInstance().getDatabaseHelper().close();
                        ((ActivityMain)getActivity()).addFavourite(channel);
                        String message = String.format(Locale.ENGLISH, getString(R.string.text_add_favourite_channel_successful), channel.getName());
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();
        }
    }
}
