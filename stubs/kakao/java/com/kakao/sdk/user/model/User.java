/*
 * Carries only an id and an account, unlike the SDK's User, which also holds properties and
 * timestamps.
 */
package com.kakao.sdk.user.model;

/** Stand-in for the Kakao SDK's user (see com.kakao.sdk.user.UserApiClient). */
public class User {
    private final Long id;
    private final Account kakaoAccount;

    public User(Long id, Account kakaoAccount) {
        this.id = id;
        this.kakaoAccount = kakaoAccount;
    }

    public Long getId() {
        return id;
    }

    public Account getKakaoAccount() {
        return kakaoAccount;
    }
}
