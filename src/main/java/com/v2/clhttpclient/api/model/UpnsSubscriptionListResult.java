/*
 * Holds one entry of a subscription listing as a flat mutable bean. It carries the reply's code
 * and error text, the subscription's own identifiers and status, then ten fields for a source
 * device and the same ten for a destination device. Every field has a plain getter and setter with
 * no logic of its own. toString prints the 25 subscription and device values in a fixed order and
 * leaves out code, error and desc.
 */
package com.v2.clhttpclient.api.model;

import java.util.Locale;

/**
 * This class starts with the same leading fields as UpnsSubscribeResult, but the two share no
 * supertype. A field added to one is not added to the other.
 */
public class UpnsSubscriptionListResult {

    /**
     * The package-private fields start at 0 or null until a setter or code in the same package
     * assigns them. Nothing here checks, trims or normalises a value.
     */
    int code;
    String error;
    String desc;
    int subscription_id;
    String email;
    String unified_id;
    String product_key;
    int status;
    int src_device_id;
    /**
     * Each device mixes int codes (os type, device type, subscribe type, time zone) with String
     * values (os version, token, unique, locale, zone id). The setters accept any int, and any
     * String including null.
     */
    int src_device_os_type;
    String src_device_os_version;
    int src_device_type;
    String src_device_token;
    int src_subscribe_type;
    String src_device_unique;
    String src_device_locale;
    /**
     * The time zone is an int while the zone id is a String. They are stored independently, so
     * nothing keeps them in step.
     */
    int src_device_time_zone;
    String src_zone_id;
    /**
     * The dest_ block repeats the src_ block field for field in the same order, and toString
     * prints both blocks in that order.
     */
    int dest_device_id;
    int dest_device_os_type;
    String dest_device_os_version;
    int dest_device_type;
    String dest_device_token;
    int dest_subscribe_type;
    String dest_device_unique;
    String dest_device_locale;
    int dest_device_time_zone;
    String dest_zone_id;

    /**
     * The accessor names keep the underscores of the field names, e.g. getSrc_device_id reads
     * src_device_id.
     */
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProduct_key() {
        return product_key;
    }

    public void setProduct_key(String product_key) {
        this.product_key = product_key;
    }

    public int getSrc_device_id() {
        return src_device_id;
    }

    public void setSrc_device_id(int src_device_id) {
        this.src_device_id = src_device_id;
    }

    public int getSrc_device_os_type() {
        return src_device_os_type;
    }

    public void setSrc_device_os_type(int src_device_os_type) {
        this.src_device_os_type = src_device_os_type;
    }

    public String getSrc_device_os_version() {
        return src_device_os_version;
    }

    public void setSrc_device_os_version(String src_device_os_version) {
        this.src_device_os_version = src_device_os_version;
    }

    public int getSrc_device_type() {
        return src_device_type;
    }

    public void setSrc_device_type(int src_device_type) {
        this.src_device_type = src_device_type;
    }

    public String getSrc_device_token() {
        return src_device_token;
    }

    public void setSrc_device_token(String src_device_token) {
        this.src_device_token = src_device_token;
    }

    public int getSrc_subscribe_type() {
        return src_subscribe_type;
    }

    public void setSrc_subscribe_type(int src_subscribe_type) {
        this.src_subscribe_type = src_subscribe_type;
    }

    public String getSrc_device_unique() {
        return src_device_unique;
    }

    public void setSrc_device_unique(String src_device_unique) {
        this.src_device_unique = src_device_unique;
    }

    public String getSrc_device_locale() {
        return src_device_locale;
    }

    public void setSrc_device_locale(String src_device_locale) {
        this.src_device_locale = src_device_locale;
    }

    public int getSrc_device_time_zone() {
        return src_device_time_zone;
    }

    public void setSrc_device_time_zone(int src_device_time_zone) {
        this.src_device_time_zone = src_device_time_zone;
    }

    public String getSrc_zone_id() {
        return src_zone_id;
    }

    public void setSrc_zone_id(String src_zone_id) {
        this.src_zone_id = src_zone_id;
    }

    public int getDest_device_id() {
        return dest_device_id;
    }

    public void setDest_device_id(int dest_device_id) {
        this.dest_device_id = dest_device_id;
    }

    public int getDest_device_os_type() {
        return dest_device_os_type;
    }

    public void setDest_device_os_type(int dest_device_os_type) {
        this.dest_device_os_type = dest_device_os_type;
    }

    public String getDest_device_os_version() {
        return dest_device_os_version;
    }

    public void setDest_device_os_version(String dest_device_os_version) {
        this.dest_device_os_version = dest_device_os_version;
    }

    public int getDest_device_type() {
        return dest_device_type;
    }

    public void setDest_device_type(int dest_device_type) {
        this.dest_device_type = dest_device_type;
    }

    public String getDest_device_token() {
        return dest_device_token;
    }

    public void setDest_device_token(String dest_device_token) {
        this.dest_device_token = dest_device_token;
    }

    public int getDest_subscribe_type() {
        return dest_subscribe_type;
    }

    public void setDest_subscribe_type(int dest_subscribe_type) {
        this.dest_subscribe_type = dest_subscribe_type;
    }

    public String getDest_device_unique() {
        return dest_device_unique;
    }

    public void setDest_device_unique(String dest_device_unique) {
        this.dest_device_unique = dest_device_unique;
    }

    public String getDest_device_locale() {
        return dest_device_locale;
    }

    public void setDest_device_locale(String dest_device_locale) {
        this.dest_device_locale = dest_device_locale;
    }

    public int getDest_device_time_zone() {
        return dest_device_time_zone;
    }

    public void setDest_device_time_zone(int dest_device_time_zone) {
        this.dest_device_time_zone = dest_device_time_zone;
    }

    public String getDest_zone_id() {
        return dest_zone_id;
    }

    public void setDest_zone_id(String dest_zone_id) {
        this.dest_zone_id = dest_zone_id;
    }

    /**
     * code, error and desc are not part of the printed text, so two results that differ only in
     * those fields print the same string.
     */
    @Override
    public String toString() {
        // Locale.CHINA pins %d to ASCII digits whatever the device locale is. The 25 specifiers
        // are grouped four per line, and the argument lines below mirror that grouping. Each
        // argument must keep its position, because a String at a %d throws
        // IllegalFormatConversionException and too few arguments throws
        // MissingFormatArgumentException.
        return String.format(
                Locale.CHINA,
                "[subscription_id=%d, email=%s, unified_id=%s, status=%d, " +    //4
                        "product_key=%s, src_device_id=%d, src_device_os_type=%d, src_device_os_version=%s, " + //4
                        "src_device_type=%d, src_device_token=%s, src_subscribe_type=%d, src_device_unique=%s, " +//4
                        "src_device_locale=%s, src_device_time_zone=%d, src_zone_id=%s, dest_device_id=%d, " + //4
                        "dest_device_os_type=%d, dest_device_os_version=%s, dest_device_type=%d, dest_device_token=%s, " + //4
                        "dest_subscribe_type=%d, dest_device_unique=%s, dest_device_locale=%s, dest_device_time_zone=%d, " + //4
                        "dest_zone_id=%s]",
                subscription_id, email, unified_id, status,
                product_key, src_device_id, src_device_os_type, src_device_os_version,
                src_device_type, src_device_token, src_subscribe_type, src_device_unique,
                src_device_locale, src_device_time_zone, src_zone_id, dest_device_id,
                dest_device_os_type, dest_device_os_version, dest_device_type, dest_device_token,
                dest_subscribe_type, dest_device_unique, dest_device_locale, dest_device_time_zone,
                dest_zone_id
        );
    }
}
