/*
 * Live match list with pull-to-refresh. loadMatches shows the matches stored in AppController and
 * switches between the list and an empty text. A pull calls refreshMatches, which does nothing but
 * end the spinner when there is no network. Otherwise it makes two posts on a background task and
 * parses the second response's "channel_tructiep" JSON array into TrucTiep objects with Gson. It
 * stores them back in AppController and reloads. A tap on a match with a link opens ActivityPlay
 * with TYPE_PLAY 4; otherwise a dialog appears. onCreateView must run before loadMatches.
 */
package com.zalrotia.toudh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.toudh.R;
import com.zalrotia.toudh.adapter.LiveAdapter;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.model.Category;
import com.zalrotia.toudh.model.Channel;
import com.zalrotia.toudh.model.TrucTiep;
import com.zalrotia.toudh.service.HttpRequester;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import eu.erikw.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTrucTiep extends Fragment {
    /**** App UI ****/
    private View rootView;
    private PullToRefreshListView refreshList;

    /**** App Attributes ****/
    private LiveAdapter matchAdapter;
    private ArrayList<TrucTiep> matches;

    /**** Override Methods ****/
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_tructiep, container, false);
        setupRefreshList();
        setupListeners();
        return rootView;
    }

    /**** Initialize the pull-to-refresh list and its texts ****/
    private void setupRefreshList() {
        refreshList = (PullToRefreshListView) rootView.findViewById(R.id.list_tructiep);
        refreshList.setTextPullToRefresh("Kéo xuống để cập nhật");
        refreshList.setTextReleaseToRefresh("Thả ra để cập nhật");
        refreshList.setTextRefreshing("Đang cập nhật");
    }

    /**** Load live matches into ListView ****/
    public void loadMatches() {
        // May be null or empty; both show the empty text below.
        matches = AppController.getInstance().getLiveMatches();
        matchAdapter = new LiveAdapter(getActivity(), matches);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(matchAdapter);
        alphaInAnimationAdapter.setAbsListView(refreshList);
        refreshList.setAdapter(alphaInAnimationAdapter);
        TextView txtEmpty = (TextView) rootView.findViewById(R.id.text_empty);
        // Visibility is set both ways, so a refresh that brings matches back shows the list again.
        if (matches == null || matches.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
        }
        // Listeners are reattached on every load, replacing the earlier ones.
        setupListeners();
    }

    /**** Create setupListeners() for RefreshView essential events ****/
    private void setupListeners() {
        // Set ListView item click listener
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TrucTiep match = matches.get(position);
                String link = match.getLink();
                // The trimmed link must be longer than one character, so a blank or one-character
                // link counts as missing.
                if (link != null && link.trim().length() > 1) {
                    // The player gets a Channel built from the match, titled with the two team
                    // names, e.g. "A vs B".
                    Channel channel = new Channel(1, 1, match.getHomeTeam() + " vs " + match.getAwayTeam(), match.getImage1(), match.getLink(), match.getDescription());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("channel", channel);
                    bundle.putInt("TYPE_PLAY", 4);
                    ((ActivityMain)getActivity()).openActivity(getActivity(), ActivityPlay.class, bundle);
                } else {
                    showNoLinkDialog();
                }
            }
        });

        refreshList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                refreshMatches();
            }
        });
    }

    private void refreshMatches() {
        if (!AppController.getInstance().isNetworkAvailable()) {
            // Without network the spinner is stopped at once and the list keeps its current
            // matches.
            refreshList.onRefreshComplete();
        } else {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    /*** First request, its response is ignored ****/
                    String strURLBase64Encrypt = "WVVoU01HTkViM1pNTWtaM1kwTTBlRTFFUmpKaWFUVnFZakl3ZGxsWVFuZE1NMWw1VEROU2VXUlhUakJoVjFaM1RHNUNiMk5CUFQwPQ==";
                    // The response of this call is discarded; only the second call's result is
                    // returned.
                    new HttpRequester().postWithVersion(strURLBase64Encrypt);


                    /*** Get list of new matches ****/
                    String versionBase64Encrypt2 = "WVVoU01HTkViM1pNTWtaM1kwTTBlRTFFUmpKaWFUVnFZakl3ZGxsWVFuZE1NMWw1VEROU2VXUlhUakJoVjFaM1RHNUNiMk5CUFQwPQ==";
                    String versionResponse = new HttpRequester().postWithVersion(versionBase64Encrypt2);

                    return versionResponse;
                }

                @Override
                protected void onPostExecute(String value) {
                    handleResponse(value);
                }

                // The spinner is stopped first, so it ends even when parsing fails.
                protected void handleResponse(String response) {
                    refreshList.onRefreshComplete();
                    // A null response becomes "", which JSONObject rejects with a JSONException
                    // caught below, leaving the stored matches unchanged.
                    if (response == null) response = "";
                    ArrayList<Category> categories = new ArrayList<>();
                    try {
                        JSONObject obj = new JSONObject(response);

                        Gson gson = new Gson();
                        // define a TypeToken for ArrayList<Category>
                        Type arrayTypeCategories = new TypeToken<ArrayList<Category>>() {}.getType();

                        // define a TypeToken for ArrayList<Match>
                        Type arrayTypeMatches = new TypeToken<ArrayList<TrucTiep>>() {}.getType();

                        // getString throws JSONException when the key is absent, which also leaves
                        // the stored matches as they were.
                        ArrayList<TrucTiep> liveMatches = gson.fromJson(obj.getString("channel_tructiep"), arrayTypeMatches);

                        // The stored list is replaced before loadMatches reads it back and
                        // rebuilds the adapter.
                        AppController.getInstance().setLiveMatches(liveMatches);
                        loadMatches();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }.execute();
        }
    }

    private void showNoLinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.stream_link_null_msg));
        // The button has no action of its own; pressing it just closes the dialog.
        builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
