/*
 * Shows the featured channels from AppController in a list wrapped by a fade-in animation adapter.
 * A tap opens ActivityVideo through the host ActivityMain, with the channel and TYPE_PLAY set to
 * 2. onCreateView sets rootView and replayList, so the public loadReplays must run after it. The
 * casts require the host to be ActivityMain.
 */
package com.zalrotia.toudh.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotia.toudh.R;
import com.zalrotia.toudh.adapter.ChannelAdapter;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Channel;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.ArrayList;

public class FragmentReplay extends Fragment {
    /**** App UI ****/
    private View rootView;
    private ListView replayList;

    /**** App Attributes ****/
    private ChannelAdapter replayAdapter;
    private ArrayList<Channel> channels;

    /**** Override Methods ****/
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is built, and rootView and replayList stay null.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_replay, container, false);
        initViews();
        // The listener is set here and again by loadReplays; each call replaces the previous one
        // with the same behaviour.
        setupItemClick();
        return rootView;
    }

    /**** Create initViews() that contains all code for initializing views and variables ****/
    public void initViews() {
        replayList = (ListView) rootView.findViewById(R.id.list_replay);
    }

    public void loadReplays() {
        channels = AppController.getInstance().getFeaturedChannels();
        replayAdapter = new ChannelAdapter(getActivity(), channels);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(replayAdapter);
        // The wrapper fades rows in on this list and takes its data from replayAdapter; the list
        // shows the wrapper.
        alphaInAnimationAdapter.setAbsListView(replayList);
        replayList.setAdapter(alphaInAnimationAdapter);
        TextView txtEmpty = (TextView) rootView.findViewById(R.id.text_empty);
        // A null or empty result hides the list and shows the empty text in its place.
        if (channels == null || channels.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            replayList.setVisibility(View.GONE);
        }
        setupItemClick();
    }

    /**** Create setupItemClick() to handle item click ****/
    private void setupItemClick() {
        // Set ListView item click listener
        replayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("channel", channels.get(position));
                // This fragment sends 2 under this key, FragmentTivi sends 1 and FragmentTrucTiep
                // 4.
                bundle.putInt("TYPE_PLAY", 2);
                ((ActivityMain)getActivity()).openActivity(getActivity(), ActivityVideo.class, bundle);
            }
        });
    }
}
