/*
 * Serializable base for response objects that carry only a success flag, which is false until set.
 */
package com.hrm.android.market.core;

import java.io.Serializable;

public class BaseDto implements Serializable{

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
