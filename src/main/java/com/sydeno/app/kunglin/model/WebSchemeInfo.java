/*
 * Holds one url, set directly and read back through Utils.isNullString.
 */
package com.sydeno.app.kunglin.model;

import com.sydeno.app.kunglin.common.Utils;

public class WebSchemeInfo {
    private String url;

    public String getUrl() {
        return Utils.isNullString(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
