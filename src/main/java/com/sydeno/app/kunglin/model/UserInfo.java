/*
 * User-check response that adds exist, userId, uid and loginType to the inherited result. Getters
 * pass each string through Utils.isNullString, and setters let callers fill in the three id
 * fields.
 */
package com.sydeno.app.kunglin.model;

import android.text.TextUtils;

import com.sydeno.app.kunglin.common.Utils;

// 사용자 체크 api
public class UserInfo extends ResultData {
    private String exist, userId, uid, loginType;

    public boolean isExist() {
        // True only for "Y" in any letter case; a null or empty value gives false.
        return !TextUtils.isEmpty(this.exist) && "Y".equalsIgnoreCase(this.exist);
    }

    public String getUid() {
        return Utils.isNullString(uid);
    }

    public String getUserId() {
        return Utils.isNullString(userId);
    }

    public String getLoginType() {
        return Utils.isNullString(loginType);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
