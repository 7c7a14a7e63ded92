/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package com.zenribex.dmcsdk.exception;

/**
 *
 * sdk 没有启动异常
 */
public class SdkNotStartException extends Exception {

    public SdkNotStartException() {
    }

    public SdkNotStartException(String message) {
        super(message);
    }
}
