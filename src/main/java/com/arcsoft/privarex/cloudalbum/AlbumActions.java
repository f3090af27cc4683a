/*
 * Lets an album screen be released and asked whether it is in edit or select mode.
 */
package com.arcsoft.privarex.cloudalbum;

public interface AlbumActions {
    void release();

    boolean isEditable();

    boolean isSelectMode();
}
