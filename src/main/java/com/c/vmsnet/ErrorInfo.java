/*
 * Public error code and message; a new one holds -1000 and null.
 */
package com.c.vmsnet;

public class ErrorInfo {
    public int errorCode;
    public String message;

    public ErrorInfo() {
        errorCode = -1000;
        message = null;
    }
}
