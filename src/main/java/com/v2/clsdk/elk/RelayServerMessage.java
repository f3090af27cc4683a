/*
 * Immutable value classes made through builders. MapFieldEntry holds one key and one value;
 * DeviceAction holds an action type and an ordered list of entries. Builders start from defaults
 * (empty strings, APP_OPEN) and can be reused, because build copies what it needs.
 */
package com.v2.clsdk.elk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The relay server's log messages, with the builders the callers use: a DeviceAction carries an
 * action type and key/value properties (event id -> event JSON).
 */
public final class RelayServerMessage {

    /**
     * Immutable once built: both fields are final and there are no setters.
     */
    public static final class MapFieldEntry {
        private final String key;
        private final String value;

        private MapFieldEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public static final class Builder {
            /**
             * A builder whose setKey or setValue is never called gives "" for that field, not
             * null.
             */
            private String key = "";
            private String value = "";

            public Builder setKey(String key) {
                this.key = key;
                return this;
            }

            public Builder setValue(String value) {
                this.value = value;
                return this;
            }

            public MapFieldEntry build() {
                return new MapFieldEntry(key, value);
            }
        }
    }

    public static final class DeviceAction {
        public enum ACTIONTYPE {
            APP_OPEN
        }

        private final ACTIONTYPE actiontype;
        private final List<MapFieldEntry> properties;

        private DeviceAction(ACTIONTYPE actiontype, List<MapFieldEntry> properties) {
            this.actiontype = actiontype;
            // Wrapped as unmodifiable, so a caller of getPropertiesList cannot add or remove
            // entries; trying throws UnsupportedOperationException.
            this.properties = Collections.unmodifiableList(properties);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public ACTIONTYPE getActiontype() {
            return actiontype;
        }

        public List<MapFieldEntry> getPropertiesList() {
            return properties;
        }

        public static final class Builder {
            /**
             * APP_OPEN is the enum's only constant, so every built action carries it.
             */
            private ACTIONTYPE actiontype = ACTIONTYPE.APP_OPEN;
            private final List<MapFieldEntry> properties = new ArrayList<MapFieldEntry>();

            public Builder setActiontype(ACTIONTYPE actiontype) {
                this.actiontype = actiontype;
                return this;
            }

            public Builder addProperties(MapFieldEntry entry) {
                properties.add(entry);
                return this;
            }

            public DeviceAction build() {
                // Copies the list, so entries added to this builder after build do not reach the
                // built action, and the same builder can build more actions.
                return new DeviceAction(actiontype, new ArrayList<MapFieldEntry>(properties));
            }
        }
    }
}
