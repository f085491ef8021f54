package com.jalrono.sdk.flight.base.auth;

/**
 * The signed-in user's profile as the flight sign-in service returns it.
 */
public class UserProfile {

    private final String uid;
    private final String firstName;
    private final String lastName;
    private final String name;
    private final String email;
    private final String mobile;
    private final String prefix;

    public UserProfile(String uid, String firstName, String lastName, String name, String email, String mobile, String prefix) {
        this.uid = uid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.prefix = prefix;
    }

    public String getUid() { return uid; }
    public String getUserId() { return uid; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getMobile() { return mobile; }
    public String getPrefix() { return prefix; }
}
