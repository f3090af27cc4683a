package com.v2.clhttpclient.api.model;

/**
 * Reply of the request that sends a verification code by SMS; code 0 is success.
 */
public class GetCaptchaResult extends CloudRequestResult {
}
