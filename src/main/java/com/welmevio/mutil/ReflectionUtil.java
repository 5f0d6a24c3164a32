package com.welmevio.mutil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.dramerio.mutil.log.Log;

/**
 * Utility functions to find and call methods by name.
 */
public class ReflectionUtil
{
    /**
     * Result of execute; obj holds what the method returned, null for a void method.
     */
    public static class ReturnObject
    {
        public Object obj;
    }

    /**
     * The public methods of cl, inherited ones included, named name.
     */
    public static List<Method> getMethods(Class<?> cl, String name)
    {
        List<Method> l = new ArrayList<Method>();
        for (Method m : cl.getMethods())
        {
            if (m.getName().equals(name))
            {
                l.add(m);
            }
        }
        return l;
    }

    public static boolean containsMethod(Object instance, String name)
    {
        return !getMethods(instance.getClass(), name).isEmpty();
    }

    /**
     * Calls the first public method named name that takes as many parameters as given (none for
     * null) and accepts them. Returns null when no such method runs through.
     */
    public static ReturnObject execute(Object instance, String name, Object[] parameters)
    {
        int count = (parameters == null) ? 0 : parameters.length;
        for (Method m : getMethods(instance.getClass(), name))
        {
            if (m.getParameterTypes().length != count)
            {
                continue;
            }
            try
            {
                ReturnObject ro = new ReturnObject();
                ro.obj = m.invoke(instance, parameters);
                return ro;
            }
            catch (Exception e)
            {
                Log.warn("ReflectionUtil. Error executing " + name + " on " + instance, e);
            }
        }
        return null;
    }
}
