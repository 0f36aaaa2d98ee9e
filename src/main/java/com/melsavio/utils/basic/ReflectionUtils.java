package com.melsavio.utils.basic;

import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Calls a static method whose parameter types are the classes of the given arguments.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Runtime classes are used, so a null argument throws, and an int is boxed to Integer
            // and never matches an int parameter.
            types[i] = args[i].getClass();
        }
        Method method = Class.forName(className).getMethod(methodName, types);
        return method.invoke(null, args);
    }
}
