/*
 * Holds a user's profile as the API sends it, filled by Gson from the JSON keys named in each
 * @SerializedName; as a RealmObject it can also be stored on the device along with the data object
 * that refers to it.
 */
package com.calteto.syrifen_kernel.model.apiResponseActivate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

// Profile of the logged-in user.
public class ApiResponseActivateAttributes extends RealmObject {
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    /**
     * Kept as the raw string the server sends; nothing here parses it into a date.
     */
    @SerializedName("birthday")
    @Expose
    private String birthday;
    @SerializedName("gender")
    @Expose
    private String gender;

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }
}
