/*
 * Builds a dynamic proxy that sends each ClipService call to one backing object chosen by
 * StorageType. create makes that object, records each of its public methods under a signature
 * string, then returns the proxy. invoke rebuilds the signature of the called method, looks up its
 * owner and calls it reflectively. create must run first, since invoke reads the map it fills.
 */
package com.v2.cloud.timeline;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.utils.MethodSignature;
import com.v2.timeline.StorageType;
import com.v2.timeline.request.ClipService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceProxyHandler implements InvocationHandler {
    LegacyDeviceTimeline staticImpl = null;
    DeviceTimelineManager dynamicImpl = null;
    OssDeviceData ossImpl = null;
    /**
     * Grows with every create call on this handler; where two entries share a signature, the one
     * later in the list wins.
     */
    List<Object> impls = new ArrayList<>();

    // Maps a method signature to the implementation that handles it
    Map<String, Object> methodOwners = new HashMap<>();

    StorageType storageType;

    public ClipService create(Class<?> cls, ApiConfig apiConfig, BaseConfiguration configuration, StorageType storageType) {
        this.storageType = storageType;
        // A null storageType throws NullPointerException here, before anything is recorded.
        switch (storageType) {
            case DYNAMIC:
                dynamicImpl = new DeviceTimelineManager(apiConfig, configuration);
                impls.add(dynamicImpl);
                break;
            case OSS:
                ossImpl = new OssDeviceData(apiConfig, configuration);
                impls.add(ossImpl);
                break;
            case STATIC:
                staticImpl = new LegacyDeviceTimeline(apiConfig, configuration);
                impls.add(staticImpl);
                break;
        }

        for(Object impl : impls) {
            Method[] methods = impl.getClass().getMethods();
            for (Method method : methods) {
                String sign = MethodSignature.buildSignature(method);
                methodOwners.put(sign, impl);
            }
        }

        // The proxy implements only the interfaces cls declares itself, not inherited ones. The
        // cast holds only if ClipService is among them.
        return (ClipService) Proxy.newProxyInstance(
                cls.getClassLoader(),
                cls.getInterfaces(),
                this
        );
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Any Exception is printed and swallowed, whether it is a null target from a missing owner
        // or one thrown by the target and wrapped as InvocationTargetException; for example,
        // reportEvents on STATIC storage returns null rather than throwing.
        try {
            Object target = methodOwners.get(MethodSignature.buildSignature(method));
            Object res = method.invoke(target, args);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure, return a default value for the method's return type
        Class<?> retType = method.getReturnType();
        // So a failed verifyConfig or accept answers false, and a failed void call returns null.
        if (String.class == retType) {
            return "";
        } else if (int.class == method.getReturnType()) {
            return 0;
        } else if (boolean.class == method.getReturnType()) {
            return false;
        } else if (long.class == method.getReturnType()) {
            return 0L;
        } else if (short.class == method.getReturnType()) {
            return (short) 0;
        } else {
            return null;
        }
    }
}
