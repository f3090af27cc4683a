/*
 * Wraps the reply's r list; getR returns that list itself, null if never set.
 */
package com.v2.clsdk.model;

import java.util.List;

/**
 * The homelink getPrivs reply: {"r":[...]}.
 */
public class LogonPrivInfoResult {
    private List<LogonPrivInfo> r;

    public List<LogonPrivInfo> getR() {
        return r;
    }
}
