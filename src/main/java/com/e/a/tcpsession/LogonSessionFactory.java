/*
 * Supplies the process-wide LogonSession by loading an implementation class through reflection,
 * calling its static getInstance and caching the result.
 */
package com.e.a.tcpsession;

import java.lang.reflect.Method;

public class LogonSessionFactory {
    private static LogonSession instance = null;

    /**
     * Synchronized so only one thread runs the lookup. Any failure, including a missing class or a
     * failed cast, caches the fallback, so loading is attempted only once.
     */
    public synchronized static LogonSession getInstance() {
        if (instance == null) {
            try {
                Class<?> clazz = Class.forName("com.v2.clsdk.liboldp2p.LogonSessionImpl");
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                Object result = getInstance.invoke(null);
                instance = (LogonSession) result;
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to a null object when the logon session implementation
                // can't be loaded
                instance = NullLogonSession.getInstance();
            }
        }

        return instance;
    }
}
