/*
 * Gathers stateless helpers that the app's screens and models call for logging, connectivity,
 * package and date lookups, link-origin checks and photo files. None of them shares state; each
 * reads only its arguments, the Context's system services or the clock.
 */
package com.sydeno.app.kunglin.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static void printLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Joins name and value as "name : value"; a null value prints as "null" through string
     * concatenation.
     */
    public static void printLogD(String tag, String name, Object value) {
        Log.d(tag, name + " : " + value);
    }

    /**
     * 네트워크 연결 여부
     * @param context - context
     * @return 연결되어 있으면 true
     */
    public static boolean checkConnectNetworkType(Context context) {
        // A missing ConnectivityManager is treated like no active network, so the method returns
        // false rather than throwing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not yet connected also gives false.
        return info != null && info.isConnected();
    }

    /**
     * 설치된 앱의 버전 코드, 찾지 못하면 0
     */
    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 is also the "not found" answer, so a caller can't tell it from a real version code
            // of 0.
            return 0;
        }
    }

    public static String isNullString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 오늘 날짜 (yyyyMMdd), 인증키에 사용
     */
    public static String getCurrentDate() {
        // Locale.US keeps the eight digits ASCII whatever the device locale, year then month then
        // day.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * 앱의 페이지인지: czapp:// 링크는 앱의 호스트(https)에 있는 페이지에서 온 것만 따른다
     * @param url - 링크를 보낸 페이지의 url
     */
    public static boolean isAppPage(String url) {
        // String.valueOf turns null into "null", which parses with no scheme, so null input
        // returns false instead of throwing.
        Uri uri = Uri.parse(String.valueOf(url));
        String host = uri.getHost();
        // Both checks are exact string matches: an http page on these hosts, or any other host,
        // gives false.
        return "https".equals(uri.getScheme())
                && ("portal.example".equals(host) || "school-portal.example".equals(host) || "app.example".equals(host));
    }

    /**
     * 카메라 사진을 저장할 파일 (provider_paths 의 Pictures)
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The timestamp has one-second resolution, but createTempFile adds its own unique part, so
        // two calls in the same second still get different files.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }
}
