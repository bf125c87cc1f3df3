package com.kakao.sdk.auth.model;

/** Stand-in for the Kakao SDK's sign-in token (see com.kakao.sdk.user.UserApiClient); no caller reads it. */
public class OAuthToken {
}
