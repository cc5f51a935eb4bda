/*
 * Pairs an event with one calendar date and time; both fields are final, but the getter returns
 * the calendar object itself, so changes made through it show in the wrapper.
 */
package com.calteto.syrifen_kernel.ui.adapters.events;

import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;

import java.util.GregorianCalendar;

/**
 * One occurrence of an event: the event and the date and time it takes place.
 */
public class EventWrapper {
    private final Event event;
    private final GregorianCalendar eventDate;

    public EventWrapper(Event event, GregorianCalendar eventDate) {
        this.event = event;
        this.eventDate = eventDate;
    }

    public Event getEvent() {
        return event;
    }

    public GregorianCalendar getEventDate() {
        return eventDate;
    }
}
