/*
 * Plain mutable holder of an order's fields, with getters and setters and no checks. Every field
 * stays null, or 0.0 for price, until its setter runs, so readers must handle unset values.
 */
package com.ixneren.readerapi.pay;

/**
 * An order to pay, as the server describes it; orderParam is handed to the pay SDK.
 */
public class OrderInfo {
    private String payment;
    private String subject;
    private String orderNo;
    /**
     * A double, so the amount is a binary fraction; compare or format it with that in mind rather
     * than relying on exact equality.
     */
    private double price;
    private String notifyUrl;
    /**
     * The timeout is kept as text exactly as given; nothing here parses it.
     */
    private String timeOut;
    private String description;
    private String succRespUrl;
    /**
     * Passed along unchanged; this class neither builds nor reads its contents.
     */
    private String orderParam;

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSuccRespUrl() {
        return succRespUrl;
    }

    public void setSuccRespUrl(String succRespUrl) {
        this.succRespUrl = succRespUrl;
    }

    public String getOrderParam() {
        return orderParam;
    }

    public void setOrderParam(String orderParam) {
        this.orderParam = orderParam;
    }
}
