/*
 * Exposes a PlayerControllerImpl and its current player behind one dynamic CLXPlayerContract
 * proxy. At construction it keys every public method of the controller by return type, name and
 * parameter types. invoke sends a call whose key matches to the controller. Any other call goes to
 * whatever getPlayer returns at that moment. When there is no player, the call returns -1, false
 * or null according to the return type. Keys use simple type names, so methods that differ only in
 * the package of a type share one key.
 */
package com.v2.clsdk.player;

import android.content.Context;

import com.v2.clsdk.core.ClSdkLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class PlayerProxy implements InvocationHandler {
    PlayerControllerImpl controller;
    Map<String, Object> handlersByMethod = new HashMap<>();

    public PlayerProxy(Context context, PlayerController.RenderViewCallback callback) {
        controller = new PlayerControllerImpl(context, callback);
        // getMethods includes inherited public methods, Object's among them, so equals, hashCode
        // and toString on the proxy, whose keys are for example boolean_equals_Object, reach the
        // controller.
        Method[] methods = controller.getClass().getMethods();
        for (Method method : methods) {
            String methodSignature = methodSignature(method);
            handlersByMethod.put(methodSignature, controller);
        }
    }

    /**
     * The proxy is defined in the class loader of CLXPlayerContract, and every call on it goes
     * through a new PlayerProxy.
     */
    public static CLXPlayerContract createProxy(Context context, PlayerController.RenderViewCallback callback) {
        PlayerProxy handler = new PlayerProxy(context, callback);
        Object playerContractProxy = Proxy.newProxyInstance(CLXPlayerContract.class.getClassLoader(),
                new Class[]{CLXPlayerContract.class}, handler);

        return (CLXPlayerContract)playerContractProxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object ret = null;

        // Lookup is by the computed key, not the Method object, so interface methods match
        // controller methods that have the same name and signature.
        Object handler = handlersByMethod.get(methodSignature(method));

        if(handler != null) {
            ret =  method.invoke(handler, args);
        } else {
            // The player is fetched on every call, so calls follow a player that was rebuilt by a
            // seek or a retry.
            CLXBasePlayer player = controller.getPlayer();
            if(player != null) {
                ret = method.invoke(player, args);
            } else {
                ClSdkLog.logError("CLXPlayerInvocationHandler", "CLXPlayer is null, please check the initialization code, error method=" + methodSignature(method));
                Class<?> rt = method.getReturnType();

                // Numeric returns get -1 boxed as the declared type, since the proxy unboxes
                // it to that type.
                if(rt==int.class) {
                    ret = -1;
                } else if(rt==long.class) {
                    ret = -1L;
                } else if(rt==float.class) {
                    ret = -1f;
                } else if(rt==double.class) {
                    ret = -1d;
                } else if(rt==boolean.class) {
                    ret = false;
                } else {
                    // Object and void returns get null; for a void method the proxy ignores the
                    // value.
                    ret = null;
                }
            }

        }

        return ret;
    }

    /**
     * void seek2(int) gives void_seek2_int, and seekWithTimeline gives
     * void_seekWithTimeline_int_long[].
     */
    public static String methodSignature(Method method) {
        StringBuilder sb = new StringBuilder();
        Class<?>[] parameterTypes = method.getParameterTypes();

        sb.append(method.getReturnType().getSimpleName());
        sb.append("_");
        sb.append(method.getName());
        for (Class<?> parameterType : parameterTypes) {
            sb.append("_");
            sb.append(parameterType.getSimpleName());
        }

        return sb.toString();
    }
}
