/*
 * Holds the reply to one subscription request as a flat mutable bean. It carries a status code
 * with error text, the subscription's identifiers, and the int id and unique string of a source
 * device and a destination device. Each of the twelve fields has a plain getter and setter, and
 * toString prints all twelve on one line.
 */
package com.v2.clhttpclient.api.model;

public class UpnsSubscribeResult {

    /**
     * The fields are package-private, so code in this package can read or set them without the
     * accessors. Until something assigns them, the ints stay 0 and the Strings stay null.
     */
    int code;
    String error;
    String desc;
    /**
     * The ids are Java ints, so a value above 2147483647 can't be held here.
     */
    int subscription_id;
    String email;
    String unified_id;
    String product_key;
    int status;
    /**
     * Each device is described twice, by an int id here and by a String in the matching *_unique
     * field below, and nothing keeps the two consistent.
     */
    int src_device_id;
    int dest_device_id;
    String src_device_unique;
    String dest_device_unique;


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

    public int getSubscription_id() {
        return subscription_id;
    }

    public void setSubscription_id(int subscription_id) {
        this.subscription_id = subscription_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUnified_id() {
        return unified_id;
    }

    public void setUnified_id(String unified_id) {
        this.unified_id = unified_id;
    }

    public String getProduct_key() {
        return product_key;
    }

    public void setProduct_key(String product_key) {
        this.product_key = product_key;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSrc_device_id() {
        return src_device_id;
    }

    public void setSrc_device_id(int src_device_id) {
        this.src_device_id = src_device_id;
    }

    public int getDest_device_id() {
        return dest_device_id;
    }

    public void setDest_device_id(int dest_device_id) {
        this.dest_device_id = dest_device_id;
    }

    public String getSrc_device_unique() {
        return src_device_unique;
    }

    public void setSrc_device_unique(String src_device_unique) {
        this.src_device_unique = src_device_unique;
    }

    public String getDest_device_unique() {
        return dest_device_unique;
    }

    public void setDest_device_unique(String dest_device_unique) {
        this.dest_device_unique = dest_device_unique;
    }

    @Override
    public String toString() {
        // No Locale is passed, so %d uses the default locale's digits. A null String prints as the
        // text null rather than throwing.
        return String.format("[code=%d, error=%s, desc=%s, subscription_id=%d, email=%s, unified_id=%s, product_key=%s, " +
                        "status=%d, src_device_id=%d, dest_device_id=%d," +
                        "src_device_unique=%s, dest_device_unique=%s]",
                code, error, desc, subscription_id, email, unified_id, product_key,
                status, src_device_id, dest_device_id, src_device_unique, dest_device_unique);
    }
}
