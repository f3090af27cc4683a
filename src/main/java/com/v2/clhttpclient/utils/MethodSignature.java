package com.v2.clhttpclient.utils;

import java.lang.reflect.Method;

/**
 * Builds string keys for methods from simple type names only.
 */
public class MethodSignature {

    /**
     * @param method Java method
     * @return Signature built from return type, name and parameter types
     */
    public static String buildSignature(Method method) {
        // Example: "int foo(String, long)" gives "int_foo_String_long". Types in different
        // packages that share a simple name produce the same key.
        StringBuilder fullMethodName = new StringBuilder();
        fullMethodName.append(method.getReturnType().getSimpleName());
        fullMethodName.append("_");
        fullMethodName.append(method.getName());

        for (Class<?> aClass : method.getParameterTypes()) {
            fullMethodName.append("_");
            fullMethodName.append(aClass.getSimpleName());
        }

        return fullMethodName.toString();
    }
}
