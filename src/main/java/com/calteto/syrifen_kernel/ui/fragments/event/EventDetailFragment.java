/*
 * Shows one event's title, start time and owning station, and passes the event and station to the
 * host's showReminderDialog when the button is tapped. getInstance puts both straight into fields
 * rather than arguments, so a recreated instance finds no event in onViewCreated and pops itself
 * off the back stack. A missing station is looked up in Realm by the event's owner id. The host is
 * reached only if it implements OnFragmentInteractionListener.
 */
package com.calteto.syrifen_kernel.ui.fragments.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.adapters.events.EventWrapper;

import java.text.DateFormat;

/**
 * An event's details: title, station and time, with a button that opens the reminder dialog.
 */
public class EventDetailFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void showReminderDialog(EventWrapper eventWrapper, UsersMetadata owningUser);
    }

    /**
     * Not saved in the arguments, so it is null after the system recreates the fragment.
     */
    private EventWrapper eventWrapper;
    /**
     * May arrive null; onViewCreated then fills it from Realm when it can.
     */
    private UsersMetadata station;
    private OnFragmentInteractionListener listener;

    public static EventDetailFragment getInstance(EventWrapper eventWrapper, UsersMetadata station) {
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.eventWrapper = eventWrapper;
        fragment.station = station;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null, so the button
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps after detach do nothing.
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The event is held in memory only; a screen recreated without it goes back.
        if (eventWrapper == null) {
            // popBackStack only queues the pop, so the return is needed to stop filling views that
            // have no event.
            getParentFragmentManager().popBackStack();
            return;
        }
        Event event = eventWrapper.getEvent();
        // Looked up only when no station was given and the event has attributes; the lookup can
        // still yield null, which leaves the name and logo empty.
        if (station == null && event.getAttributes() != null) {
            station = RealmManager.realmManager().getStationById(event.getAttributes().getOwner());
        }

        TextView title = view.findViewById(R.id.event_title_tv);
        // An event without attributes shows an empty title.
        title.setText(event.getAttributes() != null ? event.getAttributes().getTitle() : "");
        TextView time = view.findViewById(R.id.event_time_tv);
        // Medium date with short time in the default locale, taken from the wrapper's calendar.
        time.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(eventWrapper.getEventDate().getTime()));
        TextView stationName = view.findViewById(R.id.event_station_tv);
        ImageView stationLogo = view.findViewById(R.id.event_station_iv);
        if (station != null && station.getAttributes() != null) {
            stationName.setText(station.getAttributes().getStationName());
            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).load(station.getAttributes().getStationLogo()).into(stationLogo);
        }

        view.findViewById(R.id.event_reminder_bt).setOnClickListener(v -> {
            if (listener != null) {
                // The station passed on may be null when neither the caller nor the lookup
                // supplied one.
                listener.showReminderDialog(eventWrapper, station);
            }
        });
    }
}
