/*
 * A generic envelope for list answers; Gson fills data with the element type of the call it is
 * used for.
 */
package com.calteto.syrifen_kernel.rest;

import com.calteto.syrifen_kernel.model.PagingMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A list answer of the API: {"data": [...], "meta": {page, pages, cursor}}. */
public class ApiListResponse<T> {
    @SerializedName("data")
    @Expose
    private List<T> data;
    @SerializedName("meta")
    @Expose
    private PagingMeta meta;

    public List<T> getData() {
        // Never returns null: a missing data key gives a new empty list on each call, so callers
        // can iterate at once, but anything added to that list is not kept.
        return data == null ? new ArrayList<>() : data;
    }

    public PagingMeta getMeta() {
        return meta;
    }
}
