/*
 * Forms the data object of the login body, with type and id at the top and the password nested
 * under attributes. The resulting JSON has the shape {type, id, attributes: {password}}. Each part
 * is filled through its setter before the body is sent.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// The "data" of a RequestLogin; id is the phone number.
public class RequestLoginData {
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("attributes")
    @Expose
    private RequestLoginAttributes attributes;

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAttributes(RequestLoginAttributes attributes) {
        this.attributes = attributes;
    }
}
