/*
 * Shows a confirmation text with the chosen station's name, taken from the arguments. Its button
 * restarts MainActivity as a new task, passing the station id along, and closes this screen.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;

/**
 * Tells the user the primary station is set; its button starts home afresh with
 * "primary_station_set", so MainActivity.onResume offers the shortcut dialog.
 */
public class PrimaryStationDoneFragment extends Fragment {
    private static final String ARG_NAME = "station_name";
    private static final String ARG_STATION_ID = "station_id";

    public static PrimaryStationDoneFragment newInstance(String stationName, String stationId) {
        PrimaryStationDoneFragment fragment = new PrimaryStationDoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, stationName);
        args.putString(ARG_STATION_ID, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_primary_station_done, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        TextView doneText = view.findViewById(R.id.primary_station_done_tv);
        // The station name is inserted into the string resource's format argument.
        doneText.setText(getString(R.string.primary_station_done_text, args.getString(ARG_NAME)));
        view.findViewById(R.id.primary_station_done_bt).setOnClickListener(v -> goHome(args.getString(ARG_STATION_ID)));
    }

    private void goHome(String stationId) {
        Intent intent = new Intent(requireContext(), MainActivity.class);
        // The station id rides along under this key.
        intent.putExtra("primary_station_set", stationId);
        // Clearing the task makes the new home screen the only activity, so Back doesn't return to
        // the setup screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }
}
