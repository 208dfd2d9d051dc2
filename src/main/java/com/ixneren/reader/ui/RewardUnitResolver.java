/*
 * Maps a sign-in gift bag's name to the unit text shown with its amount, by looking for fixed
 * words in the name.
 */
package com.ixneren.reader.ui;

/**
 * The unit of a sign-in gift bag, told by its name: vouchers, coins or VIP days.
 */
public class RewardUnitResolver {

    /**
     * The unit text of the gift bag, or "" when the name tells none.
     */
    public static String resolveUnit(String giftbagName) {
        // The checks run in order, so a name holding both "代金券" and "铜币" gets "代金券"; a null name
        // throws.
        if (giftbagName.contains("代金券")) {
            return "代金券";
        }
        if (giftbagName.contains("铜币")) {
            return "铜币";
        }
        if (giftbagName.contains("VIP")) {
            return "天VIP";
        }
        return "";
    }
}
