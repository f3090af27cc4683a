/*
 * Routes calls on one combined service interface to two concrete implementations through a dynamic
 * proxy. createProxy builds an OperateApiImpl and a ServiceApiImpl that share one request helper
 * and configuration. It then maps the signature of every public method of each to its instance, in
 * static state shared by all handlers. invoke looks up the target by signature and reflects the
 * call onto it, returning a type default when anything fails. verifyBoth pushes one config entry
 * to both instances and needs createProxy to have run first.
 */
package com.v2.clhttpclient.api.impl.service;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.service.CombinedServiceApi;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.utils.MethodSignature;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiInvocationHandler implements InvocationHandler {

    public static OperateApiImpl advertApi;
    public static ServiceApiImpl operateApi;
    /**
     * Registration order matters: when two instances expose the same signature, the one added
     * later overwrites the earlier map entry.
     */
    static List<Object> instances = new ArrayList<>();
    static Map<String, Object> methodTargets = new HashMap<>();

    /**
     * Builds a proxy over the interfaces of the given class whose calls are
     * routed to the implementation that declares a method with the same signature.
     */
    public static CombinedServiceApi createProxy(Class<?> clazz,
                                                 ApiConfig requestHelper,
                                                 BaseConfiguration configuration) {
        advertApi = new OperateApiImpl(requestHelper, configuration);
        operateApi = new ServiceApiImpl(requestHelper, configuration);
        instances.add(advertApi);
        instances.add(operateApi);
        for (Object instance : instances) {
            Class clz = instance.getClass();
            Method[] methods = clz.getMethods();
            for (Method method : methods) {
                String signature = MethodSignature.buildSignature(method);
                methodTargets.put(signature, instance);
            }
        }
        // getInterfaces returns only the interfaces clazz declares directly, so the proxy
        // implements exactly those and not ones inherited from superclasses.
        return (CombinedServiceApi) Proxy.newProxyInstance(clazz.getClassLoader(),
                clazz.getInterfaces(),
                new ApiInvocationHandler());
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            String signature = MethodSignature.buildSignature(method);
            // A signature with no registered target yields null, so the reflective call throws and
            // the catch below supplies a default instead of failing the caller.
            return method.invoke(methodTargets.get(signature), args);
        } catch (Exception e) {
            e.printStackTrace();
            // on failure, fall back to a default value for the return type
            Class clazz = method.getReturnType();
            if (String.class == clazz) return "";

            if (int.class == method.getReturnType()) return 0;

            if (boolean.class == method.getReturnType()) return false;

            if (long.class == method.getReturnType()) return 0L;

            if (short.class == method.getReturnType()) return (short) 0;

            return null;
        }
    }

    public static boolean verifyBoth(String key, String val) {
        // Stops at the first refusal, so if the first instance rejects the entry the second is
        // never updated.
        if (!advertApi.trySetConfig(key, val)) return false;
        if (!operateApi.trySetConfig(key, val)) return false;

        return true;
    }
}
