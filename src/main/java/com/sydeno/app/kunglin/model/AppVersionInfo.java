/*
 * Version-check response: inherits result, and adds a_version and a check flag that is true only
 * for "Y" in any letter case.
 */
package com.sydeno.app.kunglin.model;

import com.sydeno.app.kunglin.common.Utils;

// 버전 api
public class AppVersionInfo extends ResultData {
    private String check;
    private int a_version;

    public int getA_version() {
        return a_version;
    }

    public boolean isCheck() {
        return Utils.isNullString(check).equalsIgnoreCase("Y");
    }
}
