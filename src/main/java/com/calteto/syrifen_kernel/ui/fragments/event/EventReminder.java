/*
 * Realm model for one event reminder, keyed by the event id, so Realm keeps at most one reminder
 * per event. Builder fills a new instance field by field, and build checks only that an event was
 * given. Skipped setters leave Java defaults: 0, false or null. getAlarmTime derives the alarm
 * moment from the stored start and the lead in minutes.
 */
package com.calteto.syrifen_kernel.ui.fragments.event;

import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;

import java.util.Calendar;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A reminder of an event, kept in Realm under the event's id: when the event starts, how many
 * minutes before it the alarm rings, whether it repeats weekly, and the station and title shown.
 */
public class EventReminder extends RealmObject {
    /**
     * Unique in Realm; holds the event's id as text.
     */
    @PrimaryKey
    private String eventId;
    private String eventTitle;
    private String stationName;
    /**
     * Taken from Calendar.getTimeInMillis, so only the instant is kept and the calendar's time
     * zone is not.
     */
    private long eventTime;
    private int minutesInAdvance;
    private boolean repeat;

    public EventReminder() {
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getStationName() {
        return stationName;
    }

    /** The event's start, in milliseconds since the epoch. */
    public long getEventTime() {
        return eventTime;
    }

    public int getMinutesInAdvance() {
        return minutesInAdvance;
    }

    public boolean isRepeat() {
        return repeat;
    }

    /** When the alarm rings: the event's start less the minutes in advance. */
    public long getAlarmTime() {
        // The long 60_000L makes the product long, so large minute counts cannot overflow int; for
        // example, a start of 1 000 000 000 with 15 minutes gives 999 100 000.
        return eventTime - minutesInAdvance * 60_000L;
    }

    public static class Builder {
        /**
         * One instance per builder, and build returns that same object, so setters called after
         * build still change it.
         */
        private final EventReminder reminder = new EventReminder();

        public Builder atTime(Calendar time) {
            reminder.eventTime = time.getTimeInMillis();
            return this;
        }

        public Builder inAdvance(int minutes) {
            reminder.minutesInAdvance = minutes;
            return this;
        }

        public Builder withEvent(Event event) {
            // String.valueOf turns the id into text whatever its type.
            reminder.eventId = String.valueOf(event.getId());
            // The title is null for an event without attributes.
            reminder.eventTitle = event.getAttributes() != null ? event.getAttributes().getTitle() : null;
            return this;
        }

        public Builder shouldRepeat(boolean repeat) {
            reminder.repeat = repeat;
            return this;
        }

        public Builder forStation(String stationName) {
            reminder.stationName = stationName;
            return this;
        }

        public EventReminder build() {
            // Only the event is required; a reminder built without atTime keeps eventTime 0.
            if (reminder.eventId == null) {
                throw new IllegalStateException("An event reminder needs its event.");
            }
            return reminder;
        }
    }
}
