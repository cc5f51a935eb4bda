/*
 * Forms the data object of the regenerate-token body by pairing a type string with a
 * RegenerateAttributes. The resulting JSON has the shape {type, attributes: {challenge_type,
 * uid}}, and each part is filled through its setter.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// The "data" of a RequestRegeneratePassword.
public class RegeneratePassword {
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("attributes")
    @Expose
    private RegenerateAttributes attributes;

    public void setType(String type) {
        this.type = type;
    }

    public void setAttributes(RegenerateAttributes attributes) {
        this.attributes = attributes;
    }
}
