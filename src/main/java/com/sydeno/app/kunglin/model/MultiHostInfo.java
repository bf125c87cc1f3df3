/*
 * Carries a single host string, read back through Utils.isNullString.
 */
package com.sydeno.app.kunglin.model;

import com.sydeno.app.kunglin.common.Utils;

public class MultiHostInfo {
    private String host;

    public String getHost() {
        return Utils.isNullString(host);
    }
}
