/*
 * Carries only a message, with no cause.
 */
package com.iwanvi.common.network;

/**
 * A failure whose message can be shown to the user.
 */
public class ErrorMsgException extends Exception {

    public ErrorMsgException(String message) {
        super(message);
    }
}
