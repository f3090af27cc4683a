/*
 * A plain data holder filled from a page's theme JSON. It has no logic, so any parsing or defaults
 * belong to the code that reads it.
 */
package com.arcsoft.closeli.h5.model;

/**
 * Title bar theme of an H5 page; the field names are the JSON keys of the page's "theme" object.
 * Colours are "r,g,b,alpha" strings.
 */
public class ThemeBean {
    /** 0 default, 1 hide title bar and status bar, 2 hide status bar */
    public int theme;
    public String titleColor;
    public String backgroundColor;
    /** 0 back arrow, 1 text (cancel) button, 2 drawer icon */
    public int backButtonType;
    public String backButtonColor;
    public String backButtonText;
    public int backButtonVisible;
    public String rightButtonText;
    public String rightButtonColor;
    public int rightButtonVisible;
}
