/*
 * Builds a plain-text summary of one stored station and puts it in a single TextView. newInstance
 * packs the action and the station id into the arguments, and onCreateView reads them back and
 * looks the station up through RealmManager. It then collects lines according to the action, drops
 * the null or empty ones and joins the rest with newlines. If the station or its attributes are
 * missing, the inflated layout is returned with the text view untouched.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.Attributes;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.activities.CircleMenuActionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored station, as text: for ACTION_SHOW_INFO its description and how to reach it (phone,
 * e-mail and web site as links), for ACTION_STREAM its stream, for the other actions its name and
 * web site.
 */
public class StationInfoFragment extends Fragment {
    private static final String ARG_ACTION = "action";
    private static final String ARG_STATION_ID = "station_id";

    public static StationInfoFragment newInstance(String action, String stationId) {
        StationInfoFragment fragment = new StationInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        args.putString(ARG_STATION_ID, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_info, container, false);
        // Only the id travels in the arguments, so the station is looked up again each time the
        // view is created.
        UsersMetadata station = RealmManager.realmManager().getStationById(requireArguments().getString(ARG_STATION_ID));
        if (station == null || station.getAttributes() == null) {
            return view;
        }
        Attributes a = station.getAttributes();
        String action = requireArguments().getString(ARG_ACTION);
        List<String> lines = new ArrayList<>();
        lines.add(a.getStationName());
        lines.add(a.getStationSchool());
        if (CircleMenuActionActivity.ACTION_SHOW_INFO.equals(action)) {
            lines.add(a.getStationDescription());
            // The info phone is preferred, and the general phone is used only when it is null; an
            // empty info phone still wins and is then removed by the empty-line filter, so no
            // phone shows.
            lines.add(a.getStationInfoPhone() != null ? a.getStationInfoPhone() : a.getStationPhone());
            lines.add(a.getStationEmail());
            // For example, province "Ontario" and country "Canada" give "Ontario, Canada", while a
            // null province gives just the country.
            lines.add(a.getProvince() != null ? a.getProvince() + ", " + a.getCountry() : a.getCountry());
        } else if (CircleMenuActionActivity.ACTION_STREAM.equals(action)) {
            lines.add(a.getStream());
            lines.add(getString(R.string.stream_details, a.getStreamType(), a.getBitrate()));
        }
        // Every action except ACTION_STREAM ends with the web site, including null or unknown
        // actions.
        if (!CircleMenuActionActivity.ACTION_STREAM.equals(action)) {
            lines.add(a.getStationWebsite());
        }
        // Filtering once at the end lets the branches above add getters without null checks;
        // without it the join would print "null" or blank lines.
        lines.removeIf(line -> line == null || line.isEmpty());
        ((TextView) view.findViewById(R.id.station_info_text)).setText(String.join("\n", lines));
        return view;
    }
}
