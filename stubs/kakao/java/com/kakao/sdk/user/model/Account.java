package com.kakao.sdk.user.model;

/** Stand-in for the Kakao SDK's account of a user (see com.kakao.sdk.user.UserApiClient). */
public class Account {
    private final String email;
    private final Profile profile;

    public Account(String email, Profile profile) {
        this.email = email;
        this.profile = profile;
    }

    public String getEmail() {
        return email;
    }

    public Profile getProfile() {
        return profile;
    }
}
