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

    public String getTitle() {
        return title;
    }

    public String getOwner() {
        return owner;
    }
}
