/*
 * Holds the phone number under the phone key. It extends RealmObject so it can be stored as the
 * data link of a RequestUserRegistration.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// The "data" of a RequestUserRegistration.
public class RequestUserRegistrationData extends RealmObject {
    @SerializedName("phone")
    @Expose
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
