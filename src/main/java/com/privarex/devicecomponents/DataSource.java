/*
 * Tags where a device list passed to onDeviceListLoaded came from: cache, database, server, or
 * nowhere, because it does not exist.
 */
package com.privarex.devicecomponents;

public enum  DataSource {
	CACHE,
	DB,
	SERVER,
	NOTEXIST   //不存在
}
