/*
 * Forms the data object of the temporary-password body as {type, id}. Both fields are plain
 * strings filled through setters before the body is sent.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// The "data" of a RequestTempPassword; id is the phone number.
public class RequestDataTempPassword {
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("id")
    @Expose
    private String id;

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
