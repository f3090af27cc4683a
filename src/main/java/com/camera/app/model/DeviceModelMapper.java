/*
 * Maps a free-form model string to a numeric model id by case-insensitive substring tests checked
 * in a fixed order, falling back to a table of known model names.
 */
package com.camera.app.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

public class DeviceModelMapper {
    private static final String[] models;

    @SuppressLint("DefaultLocale")
    public static int resolveModelId(String model) {
        // Null or empty input gives 0.
        if (TextUtils.isEmpty(model)) {
            return 0;
        }
        // The tests run top to bottom and the first hit wins, so "m10-c13" returns 2 from the c13
        // test; "doorbellipc" must stay ahead of "doorbell", which would otherwise claim it as 9.
        String lCaseModel3 = model.toLowerCase();
        if (lCaseModel3.contains("c12") || lCaseModel3.contains("h30") || lCaseModel3.contains("c12_21hw701_d5") || lCaseModel3.contains("k003") || lCaseModel3.contains("chxm_k005")) {
            return 1;
        }
        if (lCaseModel3.contains("c13") || lCaseModel3.contains("chxm_k017") || lCaseModel3.contains("966t1") || lCaseModel3.contains("u5825y") || lCaseModel3.contains("21hw501_d05")) {
            return 2;
        }
        if (lCaseModel3.contains("c15") || lCaseModel3.contains("u5880a") || lCaseModel3.contains("chxm_y003")) {
            return 4;
        }
        if (lCaseModel3.contains("c20") || lCaseModel3.contains("chgs_p002") || lCaseModel3.contains("chgs_p003")) {
            return 5;
        }
        if (lCaseModel3.contains("c30") || lCaseModel3.contains("chxm_q001")) {
            return 7;
        }
        if (lCaseModel3.contains("c21")) {
            return 8;
        }
        if (lCaseModel3.contains("a10z_b2xb_tkto") || lCaseModel3.contains("doorbellipc")) {
            return 11;
        }
        if (lCaseModel3.contains("doorbell")) {
            return 9;
        }
        if (lCaseModel3.contains("l60z_b2xb_tkto")) {
            return 10;
        }
        if (lCaseModel3.contains("L60Z_B2XB_TKTO")) {
            return 12;
        }
        if (lCaseModel3.contains("A10Z_B2XB_TKTO")) {
            return 13;
        }
        // In the fallback the table entry must contain the model, not the reverse, so "M05-C06"
        // and even a fragment such as "m05" give 0, while a string found nowhere, such as "xyz",
        // gives 1.
        for (String str : models) {
            if (str.toLowerCase().contains(model.toLowerCase())) {
                return 0;
            }
        }
        return 1;
    }

    static {
        String[] strArr = {"1M11-C12", "-327", "M00-C00", "M01-C01", "M03-C02", "-M04", "M04-C03", "M04-C04", "M04-C05", "M05-C06", "M06-C06", "M08-C06", "M10-C10", "M10-C13", "M11-C10", "M11-C11", "m11-c12", "M11-C12", "M11-C12", "M11-M11", "MO4-c03"};
        models = strArr;
    }
}
