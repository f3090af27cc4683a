/*
 * Key/value settings for requests. createConfig fills in flow info, user agent, device id and a
 * snapshot of the token and unified id taken from CloudManager. The product key and secret are
 * never stored: they are read from a credentials provider that every instance shares.
 */
package com.v2.clhttpclient.api;

import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.core.ClSdkLog;

import java.util.HashMap;
import java.util.Map;

public class BaseConfiguration {

  private Map<String, Object> values = new HashMap<>();
  /**
   * Static, so each createConfig call replaces the provider for every existing configuration.
   */
  private static CredentialsProvider credentialsProvider;

  public interface CredentialsProvider{
    String getProductKey();
    String getProductSecret();
  }

  public final static BaseConfiguration createConfig(CredentialsProvider provider, String flowInfo, String ua, String deviceUuid)
  {
    BaseConfiguration.credentialsProvider = provider;
    BaseConfiguration configuration = new BaseConfiguration();
    configuration.setString("flow_info", flowInfo);
    configuration.setString("user_agent", ua);
    configuration.setString("device_uuid", deviceUuid);

    // Copied once, when the configuration is created; a later login does not update this
    // configuration.
    configuration.setString("token", CloudManager.getInstance().getToken());
    configuration.setString("unified_id", CloudManager.getInstance().getUnifiedId());
    ClSdkLog.logInfo("BaseConfiguration", String.format("createConfig:UnifiedId=[%s]，CloudManager=[%s], accountInfo=[%s]",
            CloudManager.getInstance().getUnifiedId(), CloudManager.getInstance(), CloudManager.getInstance().getAccountInfo()));
    return configuration;
  }

  public void setString(String key, String value)
  {
    if (values != null){
      ClSdkLog.logInfo("BaseConfiguration", String.format("setString:key=[%s]", key));
      values.put(key, value);
    }
  }

  public Object getValue(String key)
  {
    Object value = null;
    if (values != null){

      value = values.get(key);
    }
    // These two keys match case-insensitively and override any stored value; they need
    // createConfig to have run first, otherwise credentialsProvider is null.
    if ("product_key".equalsIgnoreCase(key)){

      value = credentialsProvider.getProductKey();
    }
    else if ("product_secret".equalsIgnoreCase(key))
    {
      value = credentialsProvider.getProductSecret();
    }
    return value;
  }

  @Override
  public String toString() {
    return "mMap:" + values + super.toString();
  }
}
