/*
 * Checks whether a whole string is a plain decimal integer: null, "", "+5", "1.5" and " 5" give
 * false, while "-42" and "007" give true.
 */
package com.v2.clsdk.elk;

public class Utils {
    /**
     * true for an optional minus sign followed by ASCII digits only, so Integer.valueOf can follow
     * (within int range).
     */
    public static boolean isNumber(String value) {
        return value != null && value.matches("-?[0-9]+");
    }
}
