/*
 * Checked exception for network failures; callers must catch or declare it, and the second
 * constructor also keeps the underlying cause.
 */
package com.iwanvi.common.network;

/**
 * The server could not be reached or did not answer with HTTP 200.
 */
public class NetErrorException extends Exception {

    public NetErrorException(String message) {
        super(message);
    }

    public NetErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
