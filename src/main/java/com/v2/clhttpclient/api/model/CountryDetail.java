/*
 * Plain holder with a getter and a setter for each field.
 */
package com.v2.clhttpclient.api.model;

/**
 * One country that accepts mobile sign-up: its name, its calling code as decimal text, and its
 * mark.
 */
public class CountryDetail {

    String name;
    /**
     * Kept as text, so the code is passed on as given and never parsed as a number here.
     */
    String code;
    String mark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
