/*
 * Routes calls made on a dynamic proxy to registered target objects, matching them by a signature
 * key built from the return type, method name and parameter type simple names. register scans the
 * public methods of every registered target and maps each key to its owner. invoke looks up the
 * key and calls the method on that owner. clear empties both the target list and the key map.
 */
package com.arcsoft.privarex.hybirdbridge.protocol;

import com.arcsoft.privarex.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeHandler implements InvocationHandler {

    private List<Object> targets = new ArrayList<Object>();

    private Map<String, Object> methodMap = new HashMap<String, Object>();

    public static BridgeService createProxy(BridgeHandler bridgeHandler, Class<?> serviceClass) {

        // The proxy implements the interfaces that serviceClass directly lists, and every call on
        // it goes to bridgeHandler.invoke.
        return (BridgeService) Proxy.newProxyInstance(serviceClass.getClassLoader(), serviceClass.getInterfaces(), bridgeHandler);
    }

    public void register(Object target) {
        targets.add(target);
        Logger.info("HyBirdBridgeIml", "-----------------------");
        // Every registration rescans all targets in order, so for a key found on several targets
        // the last registered one wins; this includes Object methods such as toString.
        for (Object obj : targets) {
            Method[] methods = obj.getClass().getMethods();
            for (Method method : methods) {
                String key = methodKey(method);
                methodMap.put(key, obj);
            }

            Logger.info("HyBirdBridgeIml", String.format("action=[%s], class=[%s]", "register", obj));
        }

    }

    /**
     * Example: String find(int, Map) gives "String_find_int_Map"; simple names mean types with the
     * same name from different packages produce the same key.
     */
    public String methodKey(Method m) {
        StringBuilder builder = new StringBuilder();
        builder.append(m.getReturnType().getSimpleName());
        builder.append("_");
        builder.append(m.getName());
        Class<?>[] paramTypes = m.getParameterTypes();
        for (Class<?> param : paramTypes) {
            builder.append("_");
            builder.append(param.getSimpleName());
        }
        return builder.toString();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String key = methodKey(method);
        Object target = methodMap.get(key);
        Method targetMethod = method;
        // Method.invoke rejects a target that is not an instance of the method's declaring class,
        // so a public method with the same key is looked up on the target's own class.
        if (target != null && !method.getDeclaringClass().isInstance(target)) {
            for (Method m : target.getClass().getMethods()) {
                if (methodKey(m).equals(key)) {
                    targetMethod = m;
                    break;
                }
            }
        }
        // With no registered target for the key, target is null and this throws
        // NullPointerException.
        Object result = targetMethod.invoke(target, args);

        return result;
    }

    public void clear() {
        targets.clear();
        methodMap.clear();
    }
}
