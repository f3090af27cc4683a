/*
 * Provides the default build variant, fixed to IPCInternational and computed once when the class
 * initializes.
 */
package com.arcsoft.privarex.utils;

import com.arcsoft.privarex.AppConfig;

public class RegionHolder
{
	public static final AppConfig.BuildVariant DEFAULT_REGION = createDefaultRegion();
	
	private static AppConfig.BuildVariant createDefaultRegion()
	{
		return AppConfig.BuildVariant.IPCInternational;
	}
}
