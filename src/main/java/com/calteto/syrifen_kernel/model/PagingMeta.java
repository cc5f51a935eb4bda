/*
 * Holds the paging numbers of a list reply. All three are ints, so a missing key reads as 0 and
 * cannot be told apart from a sent 0.
 */
package com.calteto.syrifen_kernel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Paging of a list response: page, page count and the cursor of the next page.
public class PagingMeta {
    @SerializedName("page")
    @Expose
    private int page;
    @SerializedName("pages")
    @Expose
    private int pages;
    @SerializedName("cursor")
    @Expose
    private int cursor;

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getCursor() {
        return cursor;
    }
}
