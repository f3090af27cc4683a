/*
 * Combines four account service objects behind one CloudApi proxy. create builds the services,
 * records in a static map which service handles each public method signature, and returns a proxy
 * whose calls reach invoke. invoke looks up the target by the called method's signature and calls
 * it with the same arguments. All state is static, so every proxy shares the latest services and
 * map, and checkAll needs create to have run first.
 */
package com.v2.clhttpclient.api.account;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.service.cloud.CloudApi;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.utils.MethodSignature;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceProxyHandler implements InvocationHandler {
    public static LoginDetailsApi loginApi;
    public static AccountManageApi accountManageApi;
    public static LoginRegisterApi loginRegisterApi;
    public static CommonApi commonApi;

    /**
     * Each create call appends four more objects without removing earlier ones, and the loop below
     * scans the whole list, so a shared signature still ends at the newest object added last.
     */
    static List<Object> services = new ArrayList<>();
    /**
     * Keys are MethodSignature strings; each value is the service object on which a method with
     * that signature is invoked.
     */
    static Map<String, Object> methodTargets = new HashMap<>();

    public static CloudApi create(Class<?> cls, ApiConfig requestHelper, BaseConfiguration config){
        loginApi = new LoginDetailsApi(requestHelper, config);
        accountManageApi = new AccountManageApi(requestHelper, config);
        loginRegisterApi = new LoginRegisterApi(requestHelper, config);
        commonApi = new CommonApi(requestHelper, config);
        services.add(loginApi);
        services.add(accountManageApi);
        services.add(loginRegisterApi);
        services.add(commonApi);

        // Map each method signature to the service object that implements it
        for (Object o : services){
            // getMethods includes inherited public methods such as accept, so a signature found
            // in several services maps to the one added last, which is commonApi.
            Method[] methods = o.getClass().getMethods();
            for (Method m : methods){
                String sign = MethodSignature.buildSignature(m);
                methodTargets.put(sign, o);
            }
        }
        // cls.getInterfaces() returns only the interfaces cls declares itself, so the proxy
        // implements exactly those.
        return (CloudApi)Proxy.newProxyInstance(cls.getClassLoader(), cls.getInterfaces(), new ServiceProxyHandler());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try{
            String sign = MethodSignature.buildSignature(method);
            return method.invoke(methodTargets.get(sign), args);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(String.class == method.getReturnType()){
            return "";
        }else if(int.class == method.getReturnType()){
            return 0;
        }else if(boolean.class == method.getReturnType()){
            return false;
        }else if(long.class == method.getReturnType()){
            return 0L;
        }else if(short.class == method.getReturnType()){
            return (short) 0;
        }else{
            return null;
        }
    }

    /**
     * && skips the remaining trySetConfig calls once ok is false. For example, a refusal by
     * accountManageApi leaves loginRegisterApi and commonApi unchanged. The static fields are null
     * until create has run.
     */
    public static boolean checkAll(String name, String value) {
        boolean ok = true;
        ok = ok && loginApi.trySetConfig(name, value);
        ok = ok && accountManageApi.trySetConfig(name, value);
        ok = ok && loginRegisterApi.trySetConfig(name, value);
        ok = ok && commonApi.trySetConfig(name, value);
        return ok;
    }

}
