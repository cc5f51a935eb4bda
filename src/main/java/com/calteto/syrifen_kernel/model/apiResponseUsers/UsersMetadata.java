/*
 * Represents one station, with its id, type and Attributes, filled by Gson from a station list or
 * built on the device through its setters; ApiManager.callPushApi reads its id and station name.
 */
package com.calteto.syrifen_kernel.model.apiResponseUsers;

import com.calteto.syrifen_kernel.model.Attributes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// A station (a "user" of the API).
public class UsersMetadata extends RealmObject {
    /**
     * Realm primary key: storing a station whose id is already saved replaces that entry.
     */
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }
}
