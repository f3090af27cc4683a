/*
 * Routes calls on a TimelineService proxy to six concrete cloud services. createProxy builds them
 * into static fields and registers every public method of each under a signature string in a
 * shared static map. It returns a java.lang.reflect.Proxy whose invoke finds the called method by
 * the same signature and runs it on the mapped instance. A call that cannot be dispatched, or that
 * throws, returns a default for its return type. checkAll asks four of the services to accept a
 * configuration.
 */
package com.v2.clhttpclient.api.cloud;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.contract.TimelineService;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.utils.MethodSignature;

public class DeviceApiProxyHandler implements InvocationHandler {

    /**
     * Static and replaced on every createProxy call; null before the first call, so checkAll
     * depends on createProxy having run.
     */
    public static TrialApi trialService;
    public static DeviceShareApi deviceService;
    public static ShareApi shareService;
    public static LookupApi lookupService;
    public static DeviceUpdateApi shareIdService;
    public static BellWakeUpApi wakeUpService;

    /**
     * createProxy appends to this list without clearing it, so a second call leaves the older
     * instances in it. The map points at the newest instances because they are put last.
     */
    static List<Object> services = new ArrayList<Object>();
    static Map<String, Object> serviceMap = new HashMap<String,Object>();

    public static TimelineService createProxy(Class<?> apiClass, ApiConfig requestHelper, BaseConfiguration configuration) {
        trialService = new TrialApi(requestHelper, configuration);
        deviceService = new DeviceShareApi(requestHelper,configuration);
        shareService = new ShareApi(requestHelper,configuration);
        lookupService = new LookupApi(requestHelper, configuration);
        shareIdService = new DeviceUpdateApi(requestHelper, configuration);
        wakeUpService = new BellWakeUpApi(requestHelper, configuration);

        services.add(trialService);
        services.add(deviceService);
        services.add(shareService);
        services.add(lookupService);
        services.add(shareIdService);
        services.add(wakeUpService);
        // Map every method signature to the service implementing it; a later service overrides an earlier one
        for(Object instance : services){
            // getMethods includes inherited public methods, so a method every service has, such as
            // accept, ends up mapped to wakeUpService, the last one added.
            Method[] method = instance.getClass().getMethods();
            for (Method m: method) {
                String signature = MethodSignature.buildSignature(m);
                serviceMap.put(signature, instance);
            }
        }

        // Only interfaces declared directly on apiClass are implemented; for DeviceApiStub that is
        // TimelineService.
        Object object = Proxy.newProxyInstance(apiClass.getClassLoader(), apiClass.getInterfaces(), new DeviceApiProxyHandler());
        return (TimelineService) object;
    }


    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {

        try {
            String signature = MethodSignature.buildSignature(method);
            // A signature with no registered service gives null here, and invoking on null throws
            // into the fallback branch.
            Object object = serviceMap.get(signature);
            // An exception from the target comes wrapped in InvocationTargetException and is
            // caught below rather than reaching the caller.
            Object result = method.invoke(object, objects);
            return result;
        }catch (Exception e){
            e.printStackTrace();
            // Fall back to a default value of the method's return type
            Class<?> returnType = method.getReturnType();
            // For example, a failing accept returns false, while any failing void request method
            // yields null.
            if(String.class == returnType){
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

    }

    public static boolean checkAll(String key, String base){

        // Consults trialService, lookupService, shareService and deviceService in that order; the
        // first refusal stops the chain and returns false.
        return trialService.trySetConfig(key, base)
                && lookupService.trySetConfig(key, base)
                && shareService.trySetConfig(key, base)
                && deviceService.trySetConfig(key, base);
    }
}
