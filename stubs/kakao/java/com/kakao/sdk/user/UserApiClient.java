package com.kakao.sdk.user;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the Kakao SDK's user API (a sign-in service that can't be had here), with only the
 * members that LoginActivity calls. It signs in the account that a test or the start command set
 * with {@link #setAccount(User)}; nothing signs in by default, and a sign-in without an account
 * calls back with an error.
 */
public class UserApiClient {
    private static final String KAKAO_TALK_PACKAGE = "com.kakao.talk";
    private static final UserApiClient INSTANCE = new UserApiClient();

    private User account;
    private User signedIn;

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    /** The account that the next sign-in signs in; null signs none in. */
    public void setAccount(User account) {
        this.account = account;
        this.signedIn = null;
    }

    /** Whether the KakaoTalk app is installed. */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KAKAO_TALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    /** Answers the signed-in user, or an error when none is signed in. */
    public void me(Function2<? super User, ? super Throwable, Unit> callback) {
        if (signedIn == null) {
            callback.invoke(null, new IllegalStateException("not signed in"));
        } else {
            callback.invoke(signedIn, null);
        }
    }

    private void login(Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        if (account == null) {
            callback.invoke(null, new IllegalStateException("sign-in cancelled: no Kakao account"));
        } else {
            signedIn = account;
            callback.invoke(new OAuthToken(), null);
        }
    }
}
