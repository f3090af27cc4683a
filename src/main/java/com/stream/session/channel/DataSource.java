/*
 * Connection details that SessionConsole.connect passes to the router.
 */
package com.stream.session.channel;

public interface DataSource {
    String getHost();

    String getPort();

    String getUser();

    String getPassword();

    String getExtra();
}
