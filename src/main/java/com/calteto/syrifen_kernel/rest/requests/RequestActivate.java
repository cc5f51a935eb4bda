/*
 * Wraps the activation payload under the single data key that the activate call sends as its body.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Account activation body.
public class RequestActivate {
    @SerializedName("data")
    @Expose
    private RequestActivateData data;

    public void setData(RequestActivateData data) {
        this.data = data;
    }
}
