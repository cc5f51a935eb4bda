/*
 * Fetches a station's events from the API and lists each one with its start time, using a date and
 * time format for the device locale. Events whose start can't be read are skipped. EventWrapper
 * objects for the shown events are kept alongside the rows, so a tap can pass the matching event
 * and the stored station to the host activity. That happens only when the host implements
 * ShowsFollowingFragment's interaction listener. The request is disposed when the view is
 * destroyed.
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
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.ui.adapters.events.EventWrapper;
import com.calteto.syrifen_kernel.ui.fragments.event.ShowsFollowingFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The station's schedule: its coming events from the API, each with its start; a tap opens the
 * event's details through the host (ShowsFollowingFragment's listener).
 */
public class StationEventsFragment extends Fragment {
    private static final String ARG_STATION_ID = "station_id";

    /**
     * Parallel to the adapter's rows: an event is added to both lists or to neither, so a row
     * position indexes its wrapper.
     */
    private final List<EventWrapper> events = new ArrayList<>();
    private Disposable loading;

    public static StationEventsFragment newInstance(String stationId) {
        StationEventsFragment fragment = new StationEventsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_ID, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wheel_list, container, false);
        String stationId = requireArguments().getString(ARG_STATION_ID);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.wheel_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            // If the host doesn't implement the listener, a tap does nothing. The station is
            // looked up from the store at tap time.
            if (getActivity() instanceof ShowsFollowingFragment.FollowingEventsFragmentInteractionListener) {
                ((ShowsFollowingFragment.FollowingEventsFragmentInteractionListener) getActivity())
                        .showEventDetails(events.get(position), RealmManager.realmManager().getStationById(stationId));
            }
        });
        // The format uses the device locale, with a medium date and a short time.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        loading = ApiManager.getEvents(requireContext(), stationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    // Both lists are cleared together before refilling, so their positions stay
                    // aligned.
                    events.clear();
                    adapter.clear();
                    for (Event event : found) {
                        GregorianCalendar start = startOf(event);
                        // An event with a missing or unreadable start is left out of both lists.
                        if (start != null) {
                            events.add(new EventWrapper(event, start));
                            adapter.add(event.getAttributes().getTitle() + "\n" + format.format(start.getTime()));
                        }
                    }
                    // The empty view is attached only after the answer, so no empty message shows
                    // while loading. An error shows a popup and leaves the list as it was.
                    list.setEmptyView(view.findViewById(R.id.wheel_empty));
                }, error -> PopupUtils.showLoadError(requireContext(), error));
        return view;
    }

    /**
     * Returns null when the event has no attributes or start, or when the start doesn't parse.
     */
    private static GregorianCalendar startOf(Event event) {
        if (event.getAttributes() == null || event.getAttributes().getStart() == null) {
            return null;
        }
        try {
            GregorianCalendar start = new GregorianCalendar();
            // The pattern wants a numeric offset such as "+0100" after the seconds. Any text it
            // can't parse throws ParseException, which is turned into null below. Locale.ENGLISH
            // keeps parsing the same on every device.
            start.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).parse(event.getAttributes().getStart()));
            return start;
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            // Disposing keeps a late answer from filling a destroyed view.
            loading.dispose();
        }
        super.onDestroyView();
    }
}
