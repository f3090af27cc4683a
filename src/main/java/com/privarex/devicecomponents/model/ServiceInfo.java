/*
 * Plain record describing one service offering: name, type, limits, DVR days, ID, time, price and
 * currency.
 */
package com.privarex.devicecomponents.model;

public class ServiceInfo {

    public String sServiceName;
    public String sServiceType;
    public int iLimited;
    public int iDVRDays;
    public int iServiceID;
    public String sServiceTime;
    /**
     * The price is a double; its currency code is a separate String field.
     */
    public double dPrice;
    public String sCurrency;
    public int timeLength;
    public int interval;
    public String sSavedclips;
}
