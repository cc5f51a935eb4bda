/*
 * Exists only on the device. Because Realm keys each entry by id, writing an id that is already
 * stored with copyToRealmOrUpdate replaces its time instead of adding a row.
 */
package com.calteto.syrifen_kernel.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// The last played position of a podcast episode, kept on the device under its audio URL.
public class PodcastTimeData extends RealmObject {
    @PrimaryKey
    private String id;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
