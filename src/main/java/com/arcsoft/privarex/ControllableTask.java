/*
 * A Runnable that adds prepare and release hooks plus tag and name accessors.
 */
package com.arcsoft.privarex;

public interface ControllableTask extends Runnable {

    void prepare();
    void release();
    String getTag();
    String getName();
}
