/*
 * Redeclares both ResultCallback methods as abstract, so every subclass must implement success and
 * error handling itself.
 */
package com.ixneren.readerapi.network;

/**
 * The callback type the screens pass to NetworkManager.
 */
public abstract class ResponseCallback implements ResultCallback {

    @Override
    public abstract void onSuccess(NetworkResponse response);

    @Override
    public abstract void onError(ErrorInfo error, Object data);
}
