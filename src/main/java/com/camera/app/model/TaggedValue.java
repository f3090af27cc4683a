/*
 * Immutable triple of a key, a numeric type and an arbitrary value object; the key is returned by
 * getSrcId.
 */
package com.camera.app.model;

public class TaggedValue {
    private String key;
    private int type;
    private Object value;

    public TaggedValue(String key2, int type2, Object value2) {
        this.key = key2;
        this.type = type2;
        this.value = value2;
    }

    public String getSrcId() {
        return this.key;
    }

    public int getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }
}
