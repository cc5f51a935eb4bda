/*
 * Serves both as a Gson-mapped body and as a Realm object, so one instance can be stored on the
 * device and later serialised with its phone under data. Realm requires the linked data field to
 * be a Realm model as well.
 */
package com.calteto.syrifen_kernel.rest.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// The registration request, kept on the device until activation.
public class RequestUserRegistration extends RealmObject {
    @SerializedName("data")
    @Expose
    private RequestUserRegistrationData data;

    public RequestUserRegistrationData getData() {
        return data;
    }

    public void setData(RequestUserRegistrationData data) {
        this.data = data;
    }
}
