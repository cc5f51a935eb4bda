/*
 * Checked exception that holds an integer API error code, also shown in its message.
 */
package com.calteto.syrifen_kernel.utils;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code) {
        super("API Error: " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
