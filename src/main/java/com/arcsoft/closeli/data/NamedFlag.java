/*
 * Holds a name and an on/off flag, both set only by the constructor.
 */
package com.arcsoft.closeli.data;

public class NamedFlag {

    private String name;
    private boolean enabled;

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
