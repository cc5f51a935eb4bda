/*
 * Wraps an event's id and attributes as Gson reads them from one element of the events list; Realm
 * keys stored events by id, so saving an event again overwrites it.
 */
package com.calteto.syrifen_kernel.model.apiResponseEventsList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// A scheduled show or event of a station.
public class Event extends RealmObject {
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("attributes")
    @Expose
    private EventAttributes attributes;

    public String getId() {
        return id;
    }

    public EventAttributes getAttributes() {
        return attributes;
    }
}
