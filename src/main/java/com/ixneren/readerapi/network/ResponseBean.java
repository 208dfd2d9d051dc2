/*
 * Holds one reply as a code, a message and a data object, plus a response type that callers set
 * separately. Code and msg are kept as strings. Data is untyped, so the reader casts it to the
 * class the request asked for.
 */
package com.ixneren.readerapi.network;

/**
 * One parsed server reply: code ("0" is success), msg and the data object parsed into the
 * request's response class.
 */
public class ResponseBean {

    public enum RespType {
        NORMAL, NO_CODE
    }

    private String code;
    private String msg;
    /**
     * Null after the no-argument and two-argument constructors; only the three-argument
     * constructor or setData fills it.
     */
    private Object data;
    /**
     * Left null by every constructor; only setRespType fills it.
     */
    private RespType respType;

    public ResponseBean() {
    }

    public ResponseBean(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ResponseBean(String code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public RespType getRespType() {
        return respType;
    }

    public void setRespType(RespType respType) {
        this.respType = respType;
    }
}
