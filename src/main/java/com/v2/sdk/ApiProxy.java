/*
 * Builds the SDK's single entry point. create initialises the SDK, builds one shared
 * BaseConfiguration, constructs each service implementation with it, and records for each public
 * method signature which service object owns it. The returned dynamic proxy routes every call
 * through invoke, which looks up the owner by signature, calls it reflectively and turns failures
 * into default return values. The services stay reachable through static fields, which configure
 * uses to pass new app keys to most of them.
 */
package com.v2.sdk;

import android.content.Context;

import com.camera.app.stream.StreamUrls;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.account.NoopAccountApi;
import com.v2.clhttpclient.api.impl.service.OperateApiProxyFactory;
import com.v2.clhttpclient.api.impl.legacy.SessionApiImpl;
import com.v2.clhttpclient.api.impl.misc.DeviceApiImpl;
import com.v2.clhttpclient.api.account2.AccountApi;
import com.v2.clhttpclient.api.smb.SmbApiImpl;
import com.v2.clhttpclient.api.cloud.DeviceApiStub;
import com.v2.clhttpclient.api.purchase.PurchaseApiImpl;
import com.v2.clhttpclient.api.impl.upns.UpnsApiImpl;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.api.service.cloud.CloudApi;
import com.v2.clhttpclient.api.service.CombinedServiceApi;
import com.v2.clhttpclient.api.legacy.LegacyApi;
import com.v2.clhttpclient.api.misc.MiscApi;
import com.v2.clhttpclient.api.service.product.ProductApi;
import com.v2.clhttpclient.api.smb2.SmbApi;
import com.v2.clhttpclient.api.contract.TimelineService;
import com.v2.clhttpclient.api.trial.TrialApi;
import com.v2.clhttpclient.api.upns.UpnsApi;
import com.v2.clhttpclient.utils.MethodSignature;
import com.v2.clsdk.CLSDKClient;
import com.v2.clsdk.SdkParamsProvider;
import com.v2.clsdk.core.util.RequestInfo;
import com.v2.clsdk.dns.DnsManager.ServerEnv;
import com.v2.settings.impl.SettingsClient;
import com.v2.settings.api.SettingsApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiProxy implements InvocationHandler {

    /**
     * Static and only ever appended to, so each create call adds its services again after any
     * earlier ones.
     */
    static List<Object> services = new ArrayList<>();

    // Maps each method signature to the service object that handles it.
    static Map<String, Object> methodOwners = new HashMap<>();

    public static CloudApi loginService;

    public static ProductApi accountService;

    public static TimelineService deviceService;

    public static MiscApi userService;

    public static UpnsApi tokenService;

    public static CombinedServiceApi sessionService;

    public static TrialApi storageService;

    public static SettingsApi settingsService;

    public static ClipServiceProvider clipServiceProvider;

    public static SmbApi pushService;

    public static LegacyApi fileService;

    /**
     * Must run before any proxied call, since invoke relies on methodOwners and on the static
     * service fields filled here.
     */
    public static ApiClient create(Class<?> interfaceClass, Context context, String key, String secret, ServerEnv env) {
        CLSDKClient.init(context, key, secret, env);
        ApiConfig helper = SdkParamsProvider.create();
        // The credentials provider reads the product key and secret from CLSDKClient at each
        // lookup instead of holding copies; the storage path from StreamUrls is what ends up
        // stored under device_uuid.
        BaseConfiguration configuration = BaseConfiguration.createConfig(new BaseConfiguration.CredentialsProvider() {
            @Override
            public String getProductKey() {
                return CLSDKClient.getProductKey();
            }

            @Override
            public String getProductSecret() {
                return CLSDKClient.getProductSecret();
            }
        }, RequestInfo.buildFlowInfo(context), RequestInfo.userAgent, StreamUrls.getStoragePath(context));

        // Each service receives the same helper and configuration objects.
        loginService = NoopAccountApi.create(helper, configuration);
        accountService = AccountApi.create(helper, configuration);
        deviceService = DeviceApiStub.create(helper, configuration);
        userService = DeviceApiImpl.create(helper, configuration);
        tokenService = UpnsApiImpl.create(helper, configuration);
        sessionService = OperateApiProxyFactory.create(helper, configuration);
        storageService = PurchaseApiImpl.create(helper, configuration);
        settingsService = SettingsClient.create(helper, configuration);
        clipServiceProvider = ClipServiceImpl.create(helper, configuration);
        pushService = SmbApiImpl.create(helper, configuration);
        fileService = SessionApiImpl.create(helper, configuration);

        // Placed after the services are built because deviceService is handed in here.
        CLSDKClient.initCheckIdClient(deviceService, null);

        // CLSDKClient goes in first and fileService last; because a later put replaces an earlier
        // one, a signature offered by several services is owned by the last of them in this order.
        services.add(CLSDKClient.getInstance());
        services.add(loginService);
        services.add(accountService);
        services.add(userService);
        services.add(deviceService);
        services.add(tokenService);
        services.add(sessionService);
        services.add(storageService);
        services.add(settingsService);
        services.add(clipServiceProvider);
        services.add(pushService);
        services.add(fileService);
        for (Object service : services) {
            // getMethods lists public methods including inherited ones, so Object's methods are
            // registered too.
            Method[] methods = service.getClass().getMethods();
            for (Method method : methods) {
                String signature = MethodSignature.buildSignature(method);
                methodOwners.put(signature, service);
            }
        }
        // The proxy implements the interfaces that interfaceClass itself extends, and every call
        // on it reaches invoke below.
        return (ApiClient) Proxy.newProxyInstance(interfaceClass.getClassLoader(), interfaceClass.getInterfaces(), new ApiProxy());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] objects) throws Throwable {
        Object result;
        try {
            // If no service owns the signature, owner is null, so invoking an instance method
            // throws and the catch handles it.
            Object owner = methodOwners.get(MethodSignature.buildSignature(method));
            // Exceptions thrown by the service arrive wrapped in InvocationTargetException and are
            // handled the same way.
            result = method.invoke(owner, objects);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            // Failures yield "" for String, and 0, false, 0L or (short) 0 for int, boolean, long
            // and short; every other return type gets null.
            Class<?> returnType = method.getReturnType();
            if (String.class == returnType)
                result = "";
            else if (int.class == method.getReturnType())
                result = 0;
            else if (boolean.class == method.getReturnType())
                result = false;
            else if (long.class == method.getReturnType())
                result = 0L;
            else if (short.class == method.getReturnType())
                result = (short) 0;
        }
        return result;
    }

    public static boolean configure(String key, String secret) {
        // The keys go to CLSDKClient before any service is asked.
        CLSDKClient.setAppKeys(key, secret);
        // The && chain stops at the first service that returns false, so the services after it are
        // not asked and the result is false; accountService, clipServiceProvider and fileService
        // are not part of the chain.
        return loginService.accept(key, secret) &&
                deviceService.accept(key, secret) &&
                userService.accept(key, secret) &&
                tokenService.accept(key, secret) &&
                sessionService.accept(key, secret) &&
                storageService.accept(key, secret) &&
                settingsService.accept(key, secret) &&
                pushService.accept(key, secret);
    }

}
