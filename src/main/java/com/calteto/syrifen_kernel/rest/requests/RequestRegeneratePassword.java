/*
 * Wraps a RegeneratePassword under the data key and is sent as the body of the regenerate-token
 * call.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Body asking for a new activation code.
public class RequestRegeneratePassword {
    @SerializedName("data")
    @Expose
    private RegeneratePassword data;

    public void setData(RegeneratePassword data) {
        this.data = data;
    }
}
