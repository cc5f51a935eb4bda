/*
 * Forms the data object of the activation body by pairing a type string with a
 * RequestActivateAttributes. The resulting JSON has the shape {type, attributes: {id, token}}, and
 * both parts are filled through setters.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// The "data" of a RequestActivate.
public class RequestActivateData {
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("attributes")
    @Expose
    private RequestActivateAttributes attributes;

    public void setType(String type) {
        this.type = type;
    }

    public void setAttributes(RequestActivateAttributes attributes) {
        this.attributes = attributes;
    }
}
