/*
 * Carries both balances as strings, so a caller parses them when it needs numbers.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

/**
 * The user's balance: copper coins and vouchers.
 */
public class TaskRefreshRespBody implements Serializable {
    public String copperCoin;
    public String cashCoupon;
}
