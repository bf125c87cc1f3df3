/*
 * Base response model carrying the result field that its subclasses inherit.
 */
package com.sydeno.app.kunglin.model;

import com.sydeno.app.kunglin.common.Utils;

public class ResultData {
    private String result;

    public String getResult() {
        return Utils.isNullString(result);
    }
}
