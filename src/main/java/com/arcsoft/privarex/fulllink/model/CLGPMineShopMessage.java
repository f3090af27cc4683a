/*
 * A shop event with only the common event fields.
 */
package com.arcsoft.privarex.fulllink.model;

public class CLGPMineShopMessage extends CLGPBaseMessage{
}
