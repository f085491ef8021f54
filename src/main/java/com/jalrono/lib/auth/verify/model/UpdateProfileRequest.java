/*
 * Input for UpdateProfileLoader, which sends every field as a form value. The names and the phone
 * are required there. The email is sent only when it is non-empty.
 */
package com.jalrono.lib.auth.verify.model;

import com.jalrono.lib.auth.signup.model.UserPhone;

import java.io.Serializable;

public class UpdateProfileRequest implements Serializable {

    private String firstName;

    private String lastName;

    private UserPhone userPhone;

    private String email;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public UserPhone getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(UserPhone userPhone) {
        this.userPhone = userPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Leaves email null, so UpdateProfileLoader omits it unless setEmail is called afterward.
     * userPhone must be non-null before loading, since the loader reads its prefix and number
     * unchecked.
     */
    public static UpdateProfileRequest create(String firstName, String lastName, UserPhone userPhone) {
        UpdateProfileRequest profile = new UpdateProfileRequest();
        profile.setFirstName(firstName);
        profile.setLastName(lastName);
        profile.setUserPhone(userPhone);

        return profile;
    }

}
