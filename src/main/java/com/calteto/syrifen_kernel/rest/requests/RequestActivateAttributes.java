/*
 * Holds the id and the token sent as the attributes of an activation. The fields are public and
 * filled by direct assignment, with no setters.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Activation attributes: the phone number and the code received.
public class RequestActivateAttributes {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("token")
    @Expose
    public String token;
}
