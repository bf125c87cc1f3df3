package com.kakao.sdk.user.model;

/** Stand-in for the Kakao SDK's profile of an account (see com.kakao.sdk.user.UserApiClient). */
public class Profile {
    private final String nickname;

    public Profile(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
