package com.sydeno.app.kunglin.common;

import android.app.Application;

import com.cynovio.android.application.ActivityLifecycleTracker;

/**
 * The application. It holds the state that the screens and the push service share.
 */
public class CamZone extends Application {
    public static CamZone camZone;

    public Preferences mPref;
    /**
     * 보고 있는 채팅방 번호
     */
    public String mChatNo = "";
    public boolean isChating = false;
    public boolean isReplaceChating = false;
    public String chatRoomCode = "";
    /**
     * resetBlankWebview 로 받은 url, MainFragment 가 다시 보일 때 불러온다.
     */
    public String mNewWebUrl = "";
    public boolean mIsShowMenu = false;

    @Override
    public void onCreate() {
        super.onCreate();
        camZone = this;
        // The SDK's activity count starts with the process, so the first screen is counted.
        ActivityLifecycleTracker.startTracking(this);
        mPref = new Preferences(this);
    }
}
