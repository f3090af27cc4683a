/*
 * Called on the ProtoLogQueue thread; any non-zero result means the record is dropped.
 */
package com.v2.clsdk.elk;

/**
 * Sends one log record to the relay server; returns 0 on success.
 */
public interface CLStatisticSender {
    int sendLog(byte[] bytes);
}
