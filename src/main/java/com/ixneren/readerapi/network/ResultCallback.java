/*
 * Defines the two outcomes a request reports: a parsed response, or an error together with any
 * reply data.
 */
package com.ixneren.readerapi.network;

/**
 * Result of a request, called on the main thread. onError gets the reply's data as its second
 * argument (may be null).
 */
public interface ResultCallback {

    void onSuccess(NetworkResponse response);

    void onError(ErrorInfo error, Object data);
}
