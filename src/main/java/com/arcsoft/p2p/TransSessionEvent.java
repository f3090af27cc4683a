package com.arcsoft.p2p;

/**
 * The answer P2PWrapperCallback.CBHandleFileEvent gives the native library about a file transfer.
 */
public class TransSessionEvent {
}
