/*
 * Calls portal endpoints by blocking HTTP POST and turns the JSON replies into model objects with
 * Gson, so it must run off Android's main thread. Every request carries authkey: the SHA-1 hex of
 * Utils.getCurrentDate() joined with the login_key string resource. Login also sends the password,
 * joined with receive_key, hashed the same way. getRequestData returns the response body, or null
 * on any failure, and Gson then returns null for a null body, so callers must check for null
 * models.
 */
package com.sydeno.app.kunglin.network;

import android.content.Context;

import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.Preferences;
import com.sydeno.app.kunglin.common.Utils;
import com.sydeno.app.kunglin.database.DBManger;
import com.sydeno.app.kunglin.model.AppVersionInfo;
import com.sydeno.app.kunglin.model.LoginInfo;
import com.sydeno.app.kunglin.model.UserInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataGetter {
    /**
     * Form field name for the date-based hash sent with every request.
     */
    private final String AUTH_KEY = "authkey";
    /**
     * Supplies the stored user id for getUserInfo(Context).
     */
    private DBManger mDBManager;

    public DataGetter() {
        mDBManager = new DBManger();
    }

    // 앱 버전 API
    public AppVersionInfo getAppVersionInfo(Context context) {
        String url = "https://portal.example/m/czapp/app_cz_version_info.php";
        Map<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the body starts with authkey; the hash changes
        // whenever the date string from Utils changes.
        params.put(AUTH_KEY, Encrypt(Utils.getCurrentDate() + getMainKey(context)));
        params.put("os", "And");

        String json = getRequestData(url, params);

        Gson gson = new Gson();
        return gson.fromJson(json, AppVersionInfo.class);
    }

    // 사용자 정보 API
    public UserInfo getUserInfo(Context context) {
        String url = "https://portal.example/m/czapp/userInfo.php";
        Map<String, String> params = new LinkedHashMap<>();

        params.put(AUTH_KEY
                , Encrypt(Utils.getCurrentDate() + getMainKey(context)));
        // Looks the user up by the id stored in the local database.
        params.put("memid", mDBManager.getUserId(context));

        String json = getRequestData(url, params);
        Gson gson = new Gson();
        return gson.fromJson(json, UserInfo.class);
    }

    /**
     * Same endpoint, but looks up by the kakaoId field instead of memid, and logs the id sent.
     */
    public UserInfo getUserInfo(Context context, String kakaoId) {
        String url = "https://portal.example/m/czapp/userInfo.php";
        Map<String, String> params = new LinkedHashMap<>();

        params.put(AUTH_KEY, Encrypt(Utils.getCurrentDate() + getMainKey(context)));
        params.put("kakaoId", kakaoId);
        Utils.printLogD("app_debug", "호출 kakaoId", kakaoId);

        String json = getRequestData(url, params);
        Gson gson = new Gson();
        return gson.fromJson(json, UserInfo.class);
    }

    // 로그인 API
    public LoginInfo getLoginInfo(Context context, String memberId, String pw) {
        final Preferences pref = new Preferences(context);
        StringBuilder pwSb = new StringBuilder();

        pwSb.append(pw);
        pwSb.append(getReceiveKey(context));

        String url = "https://portal.example/m/czapp/czLogin.php";
        Map<String, String> params = new LinkedHashMap<>();
        params.put(AUTH_KEY
                , Encrypt(Utils.getCurrentDate() + getMainKey(context)));
        params.put("memid", memberId);
        // The password joined with receive_key is hashed, so only the 40-character hex digest is
        // sent.
        params.put("mempw", Encrypt(pwSb.toString()));
        // RegID is "" when pref_regid_key was never stored.
        params.put("RegID", pref.getValue("pref_regid_key", ""));

        // Empties the builder once its hashed form is in params.
        pwSb.setLength(0);

        String json = getRequestData(url, params);

        Gson gson = new Gson();
        return gson.fromJson(json, LoginInfo.class);
    }

    // 데이터 보내 결과값 받기
    private String getRequestData(String urlStr, Map<String, String> params) {
        HttpURLConnection urlConnection;
        String result = null;
        try {
            URL urlObj = new URL(urlStr);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 10 s for each read.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            StringBuilder sbParams = new StringBuilder();
            // Builds a form body, for example {authkey=ab12, os=And} becomes
            // "authkey=ab12&os=And". A null value is sent as the text "null" because of
            // String.valueOf.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sbParams.length() != 0) {
                    sbParams.append('&');
                }

                sbParams.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            OutputStream os = urlConnection.getOutputStream();
            // URL encoding leaves only ASCII characters, so the platform charset does not change
            // these bytes.
            os.write(sbParams.toString().getBytes());

            urlConnection.connect();
            result = urlConnection.getResponseMessage();

            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                // Each line keeps a trailing "\n"; Gson ignores this whitespace when parsing.
                sb.append(line).append("\n");
            }

            br.close();
            result = sb.toString();

            sbParams.setLength(0);
            sb.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
            // Covers timeouts, bad URLs and HTTP error codes, because getInputStream throws for
            // status 400 and above; callers receive null.
            result = null;
        }
        return result;
    }

    private class AeSimpleSHA1 {
        /**
         * Writes each byte as two lowercase hex digits, high nibble first; two_halfs runs the loop
         * body exactly twice. For example, byte 0xA7 gives 'a' then '7', and a 20-byte digest
         * gives 40 characters.
         */
        private String convertToHex(byte[] data) {
            StringBuilder sb = new StringBuilder();
            for (byte item : data) {
                int halfbyte = (item >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    if ((0 <= halfbyte) && (halfbyte <= 9)) {
                        sb.append((char) ('0' + halfbyte));
                    } else {
                        sb.append((char) ('a' + (halfbyte - 10)));
                    }
                    halfbyte = item & 0x0F;
                } while (two_halfs++ < 1);
            }
            return sb.toString();
        }

        private String SHA1(String text)
                throws NoSuchAlgorithmException, UnsupportedEncodingException {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash;
            // ISO-8859-1 turns each char into one byte, so text.length() equals the byte count;
            // chars outside that set become '?'.
            md.update(text.getBytes("iso-8859-1"), 0, text.length());
            sha1hash = md.digest();
            return convertToHex(sha1hash);
        }
    }

    /**
     * Returns the 40-character SHA-1 hex of s, or null if SHA-1 or the charset is unavailable.
     */
    public String Encrypt(String s) {
        String encryptedStr = null;
        AeSimpleSHA1 SHA1 = new AeSimpleSHA1();

        try {
            encryptedStr = SHA1.SHA1(s);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encryptedStr;
    }

    public String getAuthKey(Context context) {
        // Same value the request methods build inline for authkey.
        return Encrypt(Utils.getCurrentDate() + getMainKey(context));
    }

    public String getMainKey(Context context) {
        return context.getString(R.string.login_key);
    }

    public String getReceiveKey(Context context) {
        return context.getString(R.string.receive_key);
    }
}
