/*
 * Carries the JSON body of the stream report call under the platform and user_agent keys. Both
 * values are fixed by the constructor and have no setters.
 */
package com.calteto.syrifen_kernel.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Body reporting a stream that fails to play.
public class RequestStreamReportMessages {
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("user_agent")
    @Expose
    private String userAgent;

    public RequestStreamReportMessages(String platform, String userAgent) {
        this.platform = platform;
        this.userAgent = userAgent;
    }
}
