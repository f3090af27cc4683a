/*
 * Plain record for a purchasable service option, combining service details with order, pricing,
 * coupon, renewal and product fields.
 */
package com.privarex.devicecomponents.model;

public class ServicePurInfo {

    public String sServiceType;
    public int iLimited;
    public int iDVRDays;
    public int iServiceID;
    public int iOrder;
    public int iOrderTag;
    public String sOrderItem;
    public String sServiceName;
    public String sServiceTime;
    public int iStatus;
    /**
     * Both prices start at 0.0, so an option that was never filled in reads as free, not as
     * missing.
     */
    public double dPrice = 0.0;
    public double dOriginalPrice = 0.0;
    public String sCurrency;
    public int timeLength;
    public int interval;
    public String sSavedclips;
    /**
     * The coupon codes are three independent fields, each null until set; there is no list or
     * count tying them together.
     */
    public String sCouponcode = null;
    public String sCouponcode1 = null;
    public String sCouponcode2 = null;
    /**
     * The renewal fields start as null, while sProductId and sProductKey have no initializer and
     * are null by default.
     */
    public String renewProductId = null;
    public String renewType = null;
    public String sProductId;
    public String sProductKey;
    public int iType;

}
