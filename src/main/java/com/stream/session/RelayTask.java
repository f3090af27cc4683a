/*
 * Marks the Runnables that CloudClient.execute accepts.
 */
package com.stream.session;

public interface RelayTask extends Runnable {
}
