/*
 * Gson bean for the sign-in reply; its field names are the JSON keys, so renaming one stops it
 * being filled.
 */
package com.ixneren.readerapi.beans;

/**
 * Sign-in reply {"error_code":"0","data":{SignInData}} (Gson bean).
 */
public class BaseSignInData {
    private String error_code;
    private SignInData data;
    /**
     * No setter, so only parsing fills it.
     */
    private String error_msg;

    public String getError_msg() {
        return error_msg;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public SignInData getData() {
        return data;
    }

    public void setData(SignInData data) {
        this.data = data;
    }
}
