/*
 * Lists every episode of every stored podcast channel, one row each, and shows the stored channels
 * at once. It then fetches the station's podcasts from the API, saves them to the store, and
 * rebuilds the list from the store. A tap writes the row's channel and episode positions into
 * TempDataHolder's int pair and finishes the activity. The subscription is disposed when the view
 * is destroyed.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apipodcast.PodcastChannel;
import com.calteto.syrifen_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.syrifen_kernel.model.apipodcast.TempDataHolder;
import com.calteto.syrifen_kernel.rest.ApiManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The station's podcast episodes: the stored channels at once, then the API's, which replace
 * them in the store. A tap keeps the episode's (channel, episode) place in TempDataHolder and
 * closes the screen; now playing plays it when it comes back.
 */
public class PodcastListFragment extends Fragment {
    private static final String ARG_STATION_ID = "station_id";

    /**
     * Runs parallel to the adapter: row i maps to places[i], which holds the channel's index and
     * the episode's index within it. Both lists are always cleared and refilled together.
     */
    private final List<int[]> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Disposable loading;

    public static PodcastListFragment newInstance(String stationId) {
        PodcastListFragment fragment = new PodcastListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_ID, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wheel_list, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.wheel_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            // The second channel's first episode stores (1, 0). These are positions in the store's
            // channel order at the time the list was built.
            TempDataHolder.getInstance().getIntPair().set(places.get(position)[0], places.get(position)[1]);
            requireActivity().finish();
        });
        // The stored channels fill the list before the network answer arrives.
        showEpisodes();
        loading = ApiManager.getPodcasts(requireContext(), requireArguments().getString(ARG_STATION_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channels -> {
                    RealmManager.realmManager().savePodcastChannels(channels);
                    showEpisodes();
                    // The empty view is attached only once the API has answered, so no empty
                    // message shows while loading. On an error, a popup is shown and the stored
                    // rows stay.
                    list.setEmptyView(view.findViewById(R.id.wheel_empty));
                }, error -> PopupUtils.showLoadError(requireContext(), error));
        return view;
    }

    private void showEpisodes() {
        places.clear();
        adapter.clear();
        List<PodcastChannel> channels = RealmManager.realmManager().getAllPodcastChannels();
        for (int c = 0; c < channels.size(); c++) {
            List<PodcastEpisode> episodes = channels.get(c).getEpisodes();
            // A channel with a null episode list adds no rows.
            for (int e = 0; episodes != null && e < episodes.size(); e++) {
                places.add(new int[]{c, e});
                // Each row shows the title and subtitle on two lines.
                adapter.add(episodes.get(e).getTitle() + "\n" + episodes.get(e).getSubtitle());
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            // Disposing stops a late answer from touching a destroyed view.
            loading.dispose();
        }
        super.onDestroyView();
    }
}
