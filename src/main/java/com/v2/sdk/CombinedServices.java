package com.v2.sdk;

import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.service.cloud.CloudApi;
import com.v2.clhttpclient.api.service.CombinedServiceApi;
import com.v2.clhttpclient.api.legacy.LegacyApi;
import com.v2.clhttpclient.api.misc.MiscApi;
import com.v2.clhttpclient.api.service.product.ProductApi;
import com.v2.clhttpclient.api.smb2.SmbApi;
import com.v2.clhttpclient.api.contract.TimelineService;
import com.v2.clhttpclient.api.trial.TrialApi;
import com.v2.clhttpclient.api.upns.UpnsApi;
import com.v2.settings.api.SettingsApi;

/**
 * Service interfaces whose calls are dispatched by ApiProxy.
 */
public interface CombinedServices extends PairChecker,
        CloudApi,
        ProductApi,
        TimelineService,
        LegacyApi,
        MiscApi,
        UpnsApi,
        CombinedServiceApi,
        TrialApi,
        SmbApi,
        SettingsApi {
}
