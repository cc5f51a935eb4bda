/*
 * Wraps a RequestDataTempPassword under the data key and is sent as the body of the temp-password
 * call.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Body asking for a temporary password.
public class RequestTempPassword {
    @SerializedName("data")
    @Expose
    private RequestDataTempPassword data;

    public void setData(RequestDataTempPassword data) {
        this.data = data;
    }
}
