/*
 * Holds a message-count reply: a code, error and description, the count msg_cnt, identifiers for
 * the source device, product, device and unified id, and a date string. The field names follow the
 * snake_case keys as written, and every member is a plain getter or setter apart from toString.
 */
package com.v2.clhttpclient.api.model;

import java.util.Locale;

public class UpnsMessageCountResult {
    /**
     * code, msg_cnt and src_device_id are primitive ints. Keys absent from the reply leave them at
     * 0, which looks the same as a real count of 0.
     */
    int code;
    String error;

    String desc;
    int msg_cnt;
    int src_device_id;
    String product_key;
    String device_unique;
    /**
     * The date is kept as raw text, and no parsing or time zone is applied to it here.
     */
    String date;
    String unified_id;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMsg_cnt() {
        return msg_cnt;
    }

    public void setMsg_cnt(int msg_cnt) {
        this.msg_cnt = msg_cnt;
    }

    public int getSrc_device_id() {
        return src_device_id;
    }

    public void setSrc_device_id(int src_device_id) {
        this.src_device_id = src_device_id;
    }

    public String getProduct_key() {
        return product_key;
    }

    public void setProduct_key(String product_key) {
        this.product_key = product_key;
    }

    public String getDevice_unique() {
        return device_unique;
    }

    public void setDevice_unique(String device_unique) {
        this.device_unique = device_unique;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUnified_id() {
        return unified_id;
    }

    public void setUnified_id(String unified_id) {
        this.unified_id = unified_id;
    }

    @Override
    public String toString() {
        // Uses a fixed locale for the three %d values and prints all nine fields in declaration
        // order. Null strings appear as null.
        return String.format(Locale.CHINA, "[code=%d, error=%s, desc=%s, " +
                        "msg_cnt=%d, src_device_id=%d, product_key=%s, device_unique=%s, " +
                        "date=%s, unified_id=%s]", code, error, desc, msg_cnt, src_device_id, product_key,
                device_unique, date, unified_id);
    }
}
