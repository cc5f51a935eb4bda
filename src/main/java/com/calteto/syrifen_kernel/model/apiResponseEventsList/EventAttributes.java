/*
 * Holds an event's title, the id of the station that owns it, and its start time, all as raw JSON
 * strings.
 */
package com.calteto.syrifen_kernel.model.apiResponseEventsList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// Attributes of an Event; owner is the id of the station.
public class EventAttributes extends RealmObject {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("owner")
    @Expose
    private String owner;
    /**
     * Stored unparsed, so callers must turn it into a date themselves and handle the offset form
     * shown on getStart.
     */
    @SerializedName("start")
    @Expose
    private String start;

    public String getTitle() {
        return title;
    }

    public String getOwner() {
        return owner;
    }

    /** When it starts, ISO 8601 ("2018-10-10T20:19:24+0000"). */
    public String getStart() {
        return start;
    }
}
