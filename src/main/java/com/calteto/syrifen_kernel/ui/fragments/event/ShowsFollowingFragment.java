/*
 * Lists every stored EventReminder as a followed show, soonest start first, and passes a tapped
 * row's rebuilt event and station to the host's showEventDetails. onViewCreated loads everything
 * once through loadFollowedEvents. That method matches each reminder to a station by name,
 * rebuilds an Event from the reminder's id and title with Gson, and wraps it with its start date
 * in a FollowedEvent. FollowedEventsAdapter draws the title, station name and time along with the
 * reminder's lead and repeat flag. The list is not watched, so later reminders appear only when
 * the view is created again.
 */
package com.calteto.syrifen_kernel.ui.fragments.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.adapters.events.EventWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The shows the user follows: every event with a reminder stored in Realm, soonest first. A tap
 * opens the event's details.
 */
public class ShowsFollowingFragment extends Fragment {

    public interface FollowingEventsFragmentInteractionListener {
        void showEventDetails(EventWrapper eventWrapper, UsersMetadata owningUser);
    }

    /**
     * Null when the host does not implement the interface, in which case taps are dropped.
     */
    private FollowingEventsFragmentInteractionListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FollowingEventsFragmentInteractionListener) {
            listener = (FollowingEventsFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shows_following, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<FollowedEvent> events = loadFollowedEvents();
        // The empty text shows only when no reminder is stored.
        view.findViewById(R.id.shows_following_empty_tv).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = view.findViewById(R.id.shows_following_rv);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The listener is read at tap time, so taps after detach do nothing.
        list.setAdapter(new FollowedEventsAdapter(events, event -> {
            if (listener != null) {
                listener.showEventDetails(event.wrapper, event.station);
            }
        }));
    }

    private List<FollowedEvent> loadFollowedEvents() {
        List<FollowedEvent> events = new ArrayList<>();
        // All stations are loaded once, then searched linearly for each reminder, so the work
        // grows with reminders times stations.
        List<UsersMetadata> stations = RealmManager.realmManager().getAllStations();
        Gson gson = new Gson();
        for (EventReminder reminder : RealmManager.realmManager().getAllEventReminders()) {
            UsersMetadata station = null;
            for (UsersMetadata candidate : stations) {
                // The reminder stores only the station's name, so matching is by exact name: the
                // first station with that name wins, and a null or unknown name matches none.
                if (candidate.getAttributes() != null && reminder.getStationName() != null
                        && reminder.getStationName().equals(candidate.getAttributes().getStationName())) {
                    station = candidate;
                    break;
                }
            }
            // The reminder keeps the event's id and title; the event is rebuilt from them in the
            // API's own form, with its station as owner when that station is known.
            JsonObject attributes = new JsonObject();
            attributes.addProperty("title", reminder.getEventTitle());
            if (station != null) {
                // With an owner, the rebuilt event names its station the same way an event from
                // the API does.
                attributes.addProperty("owner", station.getId());
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", reminder.getEventId());
            json.add("attributes", attributes);
            // Gson fills Event from this JSON as it would from a response; fields not given stay
            // at their defaults.
            Event event = gson.fromJson(json, Event.class);

            GregorianCalendar date = new GregorianCalendar();
            // A calendar in the default zone set to the stored start instant.
            date.setTimeInMillis(reminder.getEventTime());
            // The reminder's own station name is kept as well, so a row still shows a name when no
            // station matched.
            events.add(new FollowedEvent(new EventWrapper(event, date), station, reminder.getStationName(),
                    reminder.getMinutesInAdvance(), reminder.isRepeat()));
        }
        // Ascending by start time, with Long.compare instead of subtraction so large values cannot
        // overflow; equal times keep Realm's order because the sort is stable.
        Collections.sort(events, (a, b) -> Long.compare(a.wrapper.getEventDate().getTimeInMillis(), b.wrapper.getEventDate().getTimeInMillis()));
        return events;
    }

    /**
     * One row: the rebuilt event, the matched station (possibly null) and the reminder's name,
     * lead and repeat flag.
     */
    private static class FollowedEvent {
        final EventWrapper wrapper;
        final UsersMetadata station;
        final String stationName;
        final int minutesInAdvance;
        final boolean repeat;

        FollowedEvent(EventWrapper wrapper, UsersMetadata station, String stationName, int minutesInAdvance, boolean repeat) {
            this.wrapper = wrapper;
            this.station = station;
            this.stationName = stationName;
            this.minutesInAdvance = minutesInAdvance;
            this.repeat = repeat;
        }
    }

    private interface OnFollowedEventClick {
        void onClick(FollowedEvent event);
    }

    private static class FollowedEventsAdapter extends RecyclerView.Adapter<FollowedEventsAdapter.Holder> {
        private final List<FollowedEvent> events;
        private final OnFollowedEventClick clickListener;

        FollowedEventsAdapter(List<FollowedEvent> events, OnFollowedEventClick clickListener) {
            this.events = events;
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following_event, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            FollowedEvent event = events.get(position);
            Context context = holder.itemView.getContext();
            // Attributes are never null here because loadFollowedEvents always adds them; a null
            // title shows as empty.
            holder.title.setText(event.wrapper.getEvent().getAttributes().getTitle());
            holder.station.setText(event.stationName);
            // The line is the formatted start, " · ", and the lead text; for repeating reminders
            // the repeat text is appended with no separator.
            String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(event.wrapper.getEventDate().getTime())
                    + " · " + context.getString(R.string.event_reminder_set, event.minutesInAdvance);
            if (event.repeat) {
                time += context.getString(R.string.event_reminder_repeats);
            }
            holder.time.setText(time);
            // Set on every bind because holders are reused for other rows.
            holder.itemView.setOnClickListener(v -> clickListener.onClick(event));
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        /**
         * Finds the three text views once per holder, so binds do not search the layout again.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView station;
            final TextView time;

            Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.following_event_title_tv);
                station = itemView.findViewById(R.id.following_event_station_tv);
                time = itemView.findViewById(R.id.following_event_time_tv);
            }
        }
    }
}
