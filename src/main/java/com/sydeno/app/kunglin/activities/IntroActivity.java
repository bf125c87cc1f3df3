/*
 * Runs the splash screen that decides where the app goes next. Without a network connection it
 * shows only a dialog that closes the screen. Otherwise it stores display metrics in preferences,
 * reads deep-link values from the launching URI, registers a push token and fetches version info
 * in the background. The version result then leads through a maintenance notice, a forced update
 * or the permission steps to a user lookup that opens the main or login screen. The push extras,
 * deep-link values and the shared Preferences instance stay in fields until goMain hands the
 * extras on.
 */
package com.sydeno.app.kunglin.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.Preferences;
import com.sydeno.app.kunglin.common.Utils;
import com.sydeno.app.kunglin.database.DBManger;
import com.sydeno.app.kunglin.model.AppVersionInfo;
import com.sydeno.app.kunglin.model.UserInfo;
import com.sydeno.app.kunglin.network.DataGetter;
import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.RegisterTokenCallback;
import com.cynovio.android.push.TokenInfo;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class IntroActivity extends BaseActivity {

    // activities
    @SuppressWarnings("FieldCanBeLocal")
    private final int ACTIVITY_PERMISSION = 11;
    /**
     * Request code passed to requestPermissions for the notification prompt;
     * onRequestPermissionsResult does not check it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int NOTIFICATION_PERMISSION = 12;
    @SuppressWarnings("FieldCanBeLocal")
    private final int REQUEST_CODE_PERMISSION = 13;
    @SuppressWarnings("FieldCanBeLocal")
    private final int ACTIVITY_LOGIN = 13;
    /**
     * Delay in milliseconds (3.6 seconds) passed to postDelayed in goPermission and goLogin while
     * the loading animation is running.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int LOADING_DELAY = 3600;

    private Context mContext;
    private Utils mUtils;
    private Preferences mPref;
    /**
     * Push에 사용될 url
     */
    private String mPushUrl;
    /**
     * Push에 사용될 섹션값
     */
    private String mSectionVal;

    private AnimationDrawable mAnimationDrawable;
    private RelativeLayout l_topSection;

    /**
     * 딥링크에 사용될 변수
     */
    String[] mDeepLink;
    /**
     * Both start empty, so goMain adds deep-link extras only when initData has parsed a path into
     * one of them.
     */
    private String cValue = "", zValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Both extras are null when the launching intent does not carry them; goMain forwards them
        // only when the URL is non-empty.
        mPushUrl = getIntent().getStringExtra("action_push_url_from_main");
        mSectionVal = getIntent().getStringExtra("action_section_value_from_main");
        Utils.printLogD("appdebug", "intro mPushUrl : " + mPushUrl);
        Utils.printLogD("appdebug", "intro mSectionVal : " + mSectionVal);

        mContext = this;
        // With no connection the dialog is the only result: no data, layout, version check or push
        // registration is started.
        if (!Utils.checkConnectNetworkType(this)) {
            new AlertDialog.Builder(mContext, R.style.AlertDialogStyle).setTitle(R.string.alert).setMessage(R.string.check_network_connection
            ).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setCancelable(false).create().show();
        } else {
            // initData must run before initLayout: it creates mPref and stores the status-bar
            // height that initLayout reads.
            initData();
            initLayout();
            // The version result reaches checkVersion on the main thread, and every later
            // navigation step starts from there.
            new GetVersionInfo(mContext).execute();

            /*
             * NHN Cloud Push 초기화 및 토큰등록
             * */
            // NHN Cloud Push Key 값을 넣어주세요.
            CynoVioPush.initialize("FCM", CynoVioPushConfiguration.newBuilder(mContext, "YOUR_NHN_CLOUD_PUSH_APP_KEY").build());
            // The agreement opts in to notifications, advertisements and night-time
            // advertisements; push initialization runs first so the client is configured when
            // registration starts.
            CynoVioPushAgreement agreement = CynoVioPushAgreement.newBuilder(true).setAllowAdvertisements(true).setAllowNightAdvertisements(true).build();
            CynoVioPush.registerToken(mContext, agreement, new RegisterTokenCallback() {
                @Override
                public void onRegister(PushResult result, TokenInfo tokenInfo) {
                    String token = tokenInfo.getToken();
                    // Both branches only log; the app flow does not wait for or depend on this
                    // callback.
                    if (result.isSuccess()) {
                        // 토큰을 성공적으로 등록 및 갱신한 경우입니다.
                        Utils.printLogD("appdebug", "토근 등록 성공 : " + token);
                    } else {
                        // 토큰 등록을 실패한 경우입니다.
                        Utils.printLogD("appdebug", "토근 등록 실패");
                        result.getCode();
                        result.getMessage();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        mPref = new Preferences(mContext);
        mUtils = new Utils();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Objects.requireNonNull(mPref).put("pref_display_density", dm.density);

        int stats_bar_height = 0;
        // getIdentifier returns 0 when the resource is not found, so the stored height then stays
        // 0.
        int statsBarHeightId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statsBarHeightId > 0) {
            stats_bar_height = this.getResources().getDimensionPixelSize(statsBarHeightId);
        }
        Objects.requireNonNull(mPref).put("pref_stats_bar_height", stats_bar_height);

        Uri uri = getIntent().getData();
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            // Url 정보 획득
            Utils.printLogD("appdebug", "uri.getPath()", uri.getPath());
            // Path 정보 획득 (Path 파라미터가 필요한 경우 사용)
            String path = uri.getPath().substring(1);
            Utils.printLogD("appdebug", "path", path);
            if (!TextUtils.isEmpty(path)) {
                // Example: "c=1&z=2" splits into ["c=1","z=2"], so cValue is "c=1" and zValue is
                // "z=2". For "abc&c=3" the first part lacks "c=" and becomes zValue, and the
                // second lacks "z=" and becomes cValue.
                if (path.contains("&")) {
                    mDeepLink = path.split("&");
                    if (!TextUtils.isEmpty(mDeepLink[0]) && mDeepLink[0].contains("c=")) {
                        cValue = mDeepLink[0];
                    } else {
                        zValue = mDeepLink[0];
                    }

                    // split drops a trailing empty part, so the second part may be missing
                    if (mDeepLink.length > 1) {
                        if (!TextUtils.isEmpty(mDeepLink[1]) && mDeepLink[1].contains("z=")) {
                            zValue = mDeepLink[1];
                        } else {
                            cValue = mDeepLink[1];
                        }
                    }
                } else {
                    // Without "&", one value is set: "c=5" goes to cValue, and any other text such
                    // as "z=5" goes to zValue.
                    if (path.contains("c=")) {
                        cValue = path;
                    } else {
                        zValue = path;
                    }
                }
            }
        }
    }

    private void initLayout() {
        l_topSection = findViewById(R.id.l_top_section);
        RelativeLayout.LayoutParams layoutTop = (RelativeLayout.LayoutParams) l_topSection.getLayoutParams();
        // The default of 72 is used only if the key is missing; initData always stores a value
        // first, which may be 0.
        layoutTop.height = Objects.requireNonNull(mPref).getValue("pref_stats_bar_height", 72);
        l_topSection.setLayoutParams(layoutTop);
    }


    private void checkVersion(AppVersionInfo versionInfo) {
        if (versionInfo != null) {
            // In maintenance mode a dialog that cannot be cancelled closes the screen, and no
            // version or permission check follows.
            if (versionInfo.isCheck()) { // 점검.
                new AlertDialog.Builder(mContext, R.style.AlertDialogStyle).setTitle(R.string.alert).setMessage(R.string.sydeno_check
                ).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).create().show();
            } else {
                int versionCode;
                versionCode = mUtils.getVersionCode(mContext);

                // Update when the server's Android version is higher than the installed version
                // code, e.g. server 25 against installed 24. The dialog cannot be cancelled, so
                // the user can only open the store page, which also closes this screen.
                if (versionInfo.getA_version() > versionCode) { // 안드로이드 앱 버전 확인
                    new AlertDialog.Builder(mContext, R.style.AlertDialogStyle).setTitle(R.string.alert).setMessage(R.string.dialog_confirm_update
                    ).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.sydeno.app.kunglin"));
                            startActivity(intent);
                            finish();
                        }
                    }).setCancelable(false).create().show();
                } else {
                    // pref_permission false sends the user to the permission screen. True with the
                    // notification flag still unset asks for notification permission first. With
                    // both set it goes straight to the user lookup.
                    if (Objects.requireNonNull(mPref).getValue("pref_permission", false)) {
                        if (Objects.requireNonNull(mPref).getValue("pref_notification_permission", false)) {
                            checkExistUserId(true);
                        } else {
                            notificationPermission();
                        }
                    } else {
                        checkExistUserId(false);
                    }
                }
            }
        } else {
            Toast.makeText(mContext, R.string.error_app_version, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * hasPermission false always opens the permission screen. True checks the local database: a
     * stored non-empty user id starts a server lookup, otherwise the login screen opens.
     */
    private void checkExistUserId(boolean hasPermission) {
        if (hasPermission) {
            UserInfo userInfo = new DBManger().getUserInfo(mContext);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
                new CheckUserInfo(mContext).execute();
            } else {
                goLogin();
            }
        } else {
            goPermission();
        }
    }

    private void checkTokenId() {

    }

    /**
     * If the loading animation is running, the permission screen opens only after LOADING_DELAY.
     * The Handler posts to the main thread, so the wait does not block it.
     */
    private void goPermission() {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            // not block UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check is repeated because the animation may have stopped during the
                    // delay.
                    if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.stop();
                    }
                    Intent intent = new Intent(mContext, PermissionActivity.class);
                    startActivityForResult(intent, ACTIVITY_PERMISSION);
                }
            }, LOADING_DELAY);
        } else {
            startActivityForResult(new Intent(mContext, PermissionActivity.class), ACTIVITY_PERMISSION);
        }
    }

    /**
     * The section value is added whenever the push URL is non-empty, even if it is null. This
     * screen finishes so back navigation does not return to the splash.
     */
    private void goMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        if (!TextUtils.isEmpty(mPushUrl)) {
            intent.putExtra("action_push_url_from_intro", mPushUrl);
            intent.putExtra("action_section_value_from_intro", mSectionVal);
        }
        // Both deep-link extras go together when either is set, so one of them may be an empty
        // string.
        if (!TextUtils.isEmpty(cValue) || !TextUtils.isEmpty(zValue)) {
            intent.putExtra("key_deep_link_c", cValue);
            intent.putExtra("key_deep_link_z", zValue);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Same delay rule as goPermission, but this screen finishes after opening login, since no
     * result is awaited.
     */
    private void goLogin() {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            // not block UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.stop();
                    }
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, LOADING_DELAY);
        } else {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void notificationPermission() {
        // 앱에게 알림 권한이 있는지 체크한다.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // 33이상일 경우 알림 권한을 요청한다.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The runtime prompt exists only from API 33; the answer comes back in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION);
            } else {
                // Below API 33 there is no runtime notification prompt, so the flag is stored as
                // granted and the flow moves on to the user lookup.
                Objects.requireNonNull(mPref).put("pref_notification_permission", true);
                checkExistUserId(true);
            }
        } else {
            Objects.requireNonNull(mPref).put("pref_notification_permission", true);
            checkExistUserId(true);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the permission screen's code is handled, and whatever its result, the flow goes
        // straight to the user lookup without the notification step.
        switch (requestCode) {
            case ACTIVITY_PERMISSION:
                Utils.printLogD("appdebug", "IntroActivity onActivityResult");
                checkExistUserId(true);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The flag is stored as true whatever the request code or grant results, so later launches
        // skip notificationPermission in checkVersion.
        Objects.requireNonNull(mPref).put("pref_notification_permission", true);
        checkExistUserId(true);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static class GetVersionInfo extends AsyncTask<Void, Void, AppVersionInfo> {
        /**
         * The weak reference lets the activity be collected while the request runs; a cleared
         * reference makes the task do nothing.
         */
        private WeakReference<IntroActivity> activityWeakReference;

        private GetVersionInfo(Context context) {
            // The cast requires the context to be an IntroActivity; any other context throws
            // ClassCastException.
            activityWeakReference = new WeakReference<>((IntroActivity) context);
        }

        @Override
        protected AppVersionInfo doInBackground(Void... voids) {
            try {
                Utils.printLogD("appdebug", "버전체크");
                IntroActivity activity = activityWeakReference.get();
                // A cleared reference or any exception returns null, which checkVersion reports
                // with an error toast before closing the screen.
                if (activity != null) {
                    return new DataGetter().getAppVersionInfo(activity.mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final AppVersionInfo versionInfo) {
            final IntroActivity activity = activityWeakReference.get();
            if (activity == null) return;
            // onPostExecute runs on the main thread, so checkVersion can show dialogs and start
            // activities.
            activity.checkVersion(versionInfo);
        }
    }

    private static class CheckUserInfo extends AsyncTask<Void, Void, UserInfo> {
        private WeakReference<IntroActivity> activityWeakReference;

        private CheckUserInfo(Context context) {
            activityWeakReference = new WeakReference<>((IntroActivity) context);
        }

        @Override
        protected UserInfo doInBackground(Void... voids) {
            try {
                // Without braces only the return depends on the null check; a cleared reference
                // falls through to return null.
                IntroActivity activity = activityWeakReference.get();
                if (activity != null)
                    return new DataGetter().getUserInfo(activity.mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final UserInfo userInfo) {
            final IntroActivity activity = activityWeakReference.get();
            if (activity == null) return;
            // A failed or errored fetch returns null: the network notice is shown and the app closes.
            if (userInfo == null) {
                Toast.makeText(activity.mContext, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            // Both branches store the returned uid in the local database first; isExist decides
            // only whether main or login opens next.
            DBManger dbManger = new DBManger();
            if (userInfo.isExist()) {
                dbManger.insertUserUniv(activity.mContext, userInfo.getUid());
                activity.goMain();
            } else {
                dbManger.insertUserUniv(activity.mContext, userInfo.getUid());
                activity.goLogin();
            }
        }
    }
}
