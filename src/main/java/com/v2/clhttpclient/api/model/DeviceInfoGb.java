package com.v2.clhttpclient.api.model;

/**
 * One device of a GetDeviceListGbResult. No caller reads its fields yet, so it declares none.
 */
public class DeviceInfoGb {
}
