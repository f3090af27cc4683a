/*
 * Provides a single shared Simple XML Persister, built once when the class loads.
 */
package com.v2.clsdk.core.util;

import org.simpleframework.xml.core.Persister;

/**
 * The one Simple XML persister that turns device-setting beans into the settings XML the cloud
 * keeps and back (read(Class, String), write(Object, Writer)).
 */
public class XmlPersister extends Persister {

    private static final XmlPersister instance = new XmlPersister();

    public static XmlPersister getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get one. The implicit super call keeps the
     * default Persister setup.
     */
    private XmlPersister() {
    }
}
