/*
 * Login response that adds to ResultData's result the uid, returned by getUnivId through
 * Utils.isNullString.
 */
package com.sydeno.app.kunglin.model;

import com.sydeno.app.kunglin.common.Utils;

// 로그인 api
public class LoginInfo extends ResultData {
    private String uid;

    public String getUnivId() {
        return Utils.isNullString(uid);
    }
}
