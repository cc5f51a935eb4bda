/*
 * Wraps the login payload under the single data key that the login call sends as its body.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Login body.
public class RequestLogin {
    @SerializedName("data")
    @Expose
    private RequestLoginData data;

    public void setData(RequestLoginData data) {
        this.data = data;
    }
}
