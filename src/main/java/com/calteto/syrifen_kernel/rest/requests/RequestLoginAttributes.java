/*
 * Holds the password sent inside the login attributes; the field is public and has no setter.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Login attributes.
public class RequestLoginAttributes {
    @SerializedName("password")
    @Expose
    public String password;
}
