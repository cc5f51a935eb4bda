/*
 * Gson reads one getUsers answer into this: the stations on that page and the paging meta. The
 * stations are held in a RealmList, the list type Realm objects use.
 */
package com.calteto.syrifen_kernel.model.apiResponseUsers;

import com.calteto.syrifen_kernel.model.PagingMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

// One page of the station list.
public class ApiResponseUsers {
    @SerializedName("data")
    @Expose
    private RealmList<UsersMetadata> data;
    @SerializedName("meta")
    @Expose
    private PagingMeta meta;

    public RealmList<UsersMetadata> getData() {
        return data;
    }

    public PagingMeta getMeta() {
        return meta;
    }
}
