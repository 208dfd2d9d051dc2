/*
 * Holds one payment outcome built by PayManager: a numeric status, the parsed result and memo
 * text, the raw returned text, and the order number and success URL copied from the order.
 * toString renders only status, result and memo, as "status=..&result=..&memo=..". The raw text,
 * order number and URL therefore never appear in it.
 */
package com.ixneren.readerapi.pay;

public class PayResult {

    private int status;
    private String result;
    private String memo;
    private String orderNo;
    public String rawResult;
    private String succRespUrl;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public String toString() {
        StringBuffer mStringBuffer = new StringBuffer();
        mStringBuffer.append("status=").append(status);
        mStringBuffer.append("&result=").append(result);
        mStringBuffer.append("&memo=").append(memo);
        return mStringBuffer.toString();
    }

    public String getSuccRespUrl() {
        return succRespUrl;
    }

    public void setSuccRespUrl(String succRespUrl) {
        this.succRespUrl = succRespUrl;
    }

    public void setRawResult(String rawResult) {
        this.rawResult = rawResult;
    }
}
