/*
 * One-method check of whether the device with the given id is live; MultiPlayerSubView consults it
 * to auto-start tiles.
 */
package com.arcsoft.privarex.dhmain2.multi;

public interface LiveDeviceChecker
{
    boolean isLive(String mac);
    
}
