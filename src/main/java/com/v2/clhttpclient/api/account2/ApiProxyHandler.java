/*
 * Routes calls on a ProductApi proxy to three concrete services. createProxy builds the services
 * and registers every public method of each under a signature string in a static map. It then
 * returns a java.lang.reflect.Proxy whose invoke looks up the same signature and runs the method
 * on the mapped instance. All state is static and shared by every proxy, so the fields and map
 * reflect the most recent createProxy call.
 */
package com.v2.clhttpclient.api.account2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.service.product.ProductApi;
import com.v2.clhttpclient.api.request.ApiConfig;
import com.v2.clhttpclient.utils.MethodSignature;

public class ApiProxyHandler implements InvocationHandler {

    /**
     * Set by createProxy and null until it runs, so checkAll must not be called before it.
     */
    public static AccountCodeApi checkCodeService;
    public static ProductKeyApi productKeyService;
    public static UpdateApi updateService;

    /**
     * createProxy appends to this list without clearing it, so repeated calls keep older instances
     * in it. The map still points at the newest ones because they are put last.
     */
    static List<Object> services = new ArrayList<Object>();
    static Map<String, Object> serviceMap = new HashMap<String,Object>();

    public static ProductApi createProxy(Class<?> apiClass,ApiConfig requestHelper, BaseConfiguration configuration) {
        checkCodeService = new AccountCodeApi(requestHelper, configuration);
        productKeyService = new ProductKeyApi(requestHelper,configuration);
        updateService = new UpdateApi(requestHelper,configuration);

        services.add(checkCodeService);
        services.add(productKeyService);
        services.add(updateService);
        // Map every method signature to the service implementing it; a later service overrides an earlier one
        for(Object instance : services){
            // getMethods includes inherited public methods, so a method all three share, such as
            // accept, ends up mapped to updateService, the last one added.
            Method[] method = instance.getClass().getMethods();
            for (Method m: method) {
                String signature = MethodSignature.buildSignature(m);
                serviceMap.put(signature, instance);
            }
        }
        // The proxy implements only the interfaces apiClass declares directly, so AccountApi's own
        // methods are reached only through ProductApi.
        Object object = Proxy.newProxyInstance(apiClass.getClassLoader(), apiClass.getInterfaces(), new ApiProxyHandler());
        return (ProductApi) object;
    }


    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {

        try {
            // With no service registered under this signature, object is null; invoking an
            // instance method on null throws, which lands in the fallback branch.
            String signature = MethodSignature.buildSignature(method);
            Object object = serviceMap.get(signature);
            // An exception thrown by the target arrives wrapped in InvocationTargetException and
            // is caught below, so the caller gets a default value instead.
            Object result = method.invoke(object, objects);
            return result;
        }catch (Exception e){
            e.printStackTrace();
            // Fall back to a default value of the method's return type
            Class<?> returnType = method.getReturnType();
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

        // Short-circuits: if checkCodeService refuses, productKeyService and updateService are not
        // tried.
        return checkCodeService.trySetConfig(key, base)
                && productKeyService.trySetConfig(key, base)
                && updateService.trySetConfig(key, base);
    }
}
