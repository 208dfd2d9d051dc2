/*
 * Carries a failed request's code and message as two public fields, set once by the constructor.
 */
package com.ixneren.readerapi.network;

/**
 * Failure of a request: the server's code and message ("1" when the network failed).
 */
public class ErrorInfo {
    public String code;
    public String msg;

    public ErrorInfo(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
