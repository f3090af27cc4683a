package com.arcsoft.privarex.fulllink.model;

/**
 * 手机信息
 */
public class CLGPInfoMessage extends CLGPBaseMessage {
}
