/*
 * Holds a user's sign-in month as Gson fills it from the reply by field name: counts and statuses
 * stay strings, the calendar and gift packs are lists, and reservationIndex is an int. Only the
 * two day counts have setters, so the other fields are only filled by parsing.
 */
package com.ixneren.readerapi.beans;

import java.util.List;

/**
 * Sign-in state of the user (Gson bean): days signed in a row and days missed.
 */
public class SignInData {
    /**
     * Day counts arrive as text; a caller that needs numbers must parse them.
     */
    private String totalSignDay;
    private String unSignDay;
    // The month: today's key, today's and tomorrow's status, the calendar cells, the four
    // reservation packs, the price of a paid retroactive sign (text, and cents), and the pack that
    // a reservation drew.
    private String currentDateKey;
    private String signStatus;
    private String reservationStatus;
    private List<CalendarInfo> calendar;
    private List<GiftBagInfo> giftBags;
    private String chargePrice;
    private String chargeAmount;
    /**
     * An int, so a reply that omits it leaves 0 here.
     */
    private int reservationIndex;

    public String getCurrentDateKey() {
        return currentDateKey;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public String getReservationStatus() {
        return reservationStatus;
    }

    public List<CalendarInfo> getCalendar() {
        return calendar;
    }

    public List<GiftBagInfo> getGiftBags() {
        return giftBags;
    }

    public String getChargePrice() {
        return chargePrice;
    }

    public String getChargeAmount() {
        return chargeAmount;
    }

    public int getReservationIndex() {
        return reservationIndex;
    }

    public String getTotalSignDay() {
        return totalSignDay;
    }

    public void setTotalSignDay(String totalSignDay) {
        this.totalSignDay = totalSignDay;
    }

    public String getUnSignDay() {
        return unSignDay;
    }

    public void setUnSignDay(String unSignDay) {
        this.unSignDay = unSignDay;
    }
}
