/*
 * Static logging front end that finds a logger class by name through reflection and resolves five
 * static methods taking two Strings, then routes i, d, v, w and e to them. Every call returns at
 * once unless A8DataDic.isDebugActive is set. The first call that passes that check runs init. If
 * the class or any method lookup fails, oneArg switches every level to a println of tag, separator
 * and message.
 */
package me.actv8.core.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Log class of Actv8 core project.
 */
public class CLog {

    /**
     * Each of these stays null until init resolves it; invoke is called with a null receiver, so
     * each one must be a static method.
     */
    static Method info;
    static Method verbose;
    static Method debug;
    static Method warning;
    static Method error;
    /**
     * Set true even when the lookup fails, so a failed lookup is not retried on later calls.
     */
    static boolean isInit = false;
    static boolean oneArg = false;

    public static void init()
    {
        Class<?> logger = null;
        try {
            logger = Class.forName(DailyTrigger.start(""));
            info = logger.getMethod(DailyTrigger.start(""), String.class, String.class);
            verbose = logger.getMethod(DailyTrigger.start(""), String.class, String.class);
            debug = logger.getMethod(DailyTrigger.start(""), String.class, String.class);
            warning = logger.getMethod(DailyTrigger.start(""), String.class, String.class);
            error = logger.getMethod(DailyTrigger.start(""), String.class, String.class);
        } catch (Exception e) {
            System.err.println(DailyTrigger.start("")+e.getLocalizedMessage());
            // A failure at any of the six lookups ends here. Methods resolved before it stay
            // assigned but go unused, since oneArg sends every level to println.
            oneArg = true;
        }
        isInit = true;
    }

    private CLog() {
    }

    public static void i(String tag, String msg) {
        // The debug check comes before init, so with debugging off no reflection lookup happens.
        if (!A8DataDic.isDebugActive)
            return;
        if (!isInit)
            init();

        // These three reflection exception types are printed as stack traces rather than rethrown,
        // so they do not reach the caller of a logging method.
        try {
            if (oneArg)
                System.out.println(tag+DailyTrigger.start("")+msg);
            else
                info.invoke(null, tag, msg);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String msg) {
        if (!A8DataDic.isDebugActive)
            return;
        if (!isInit)
            init();

        try {
            if (oneArg)
                System.out.println(tag+DailyTrigger.start("")+msg);
            else
                debug.invoke(null, tag, msg);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void v(String tag, String msg) {
        if (!A8DataDic.isDebugActive)
            return;
        if (!isInit)
            init();

        try {
            if (oneArg)
                System.out.println(tag+DailyTrigger.start("")+msg);
            else
                verbose.invoke(null, tag, msg);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void w(String tag, String msg) {
        if (!A8DataDic.isDebugActive)
            return;
        if (!isInit)
            init();

        try {
            if (oneArg)
                System.out.println(tag+DailyTrigger.start("")+msg);
            else
                warning.invoke(null, tag, msg);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String msg) {
        if (!A8DataDic.isDebugActive)
            return;
        if (!isInit)
            init();

        try {
            // Only e writes its fallback line to System.err; the other levels use System.out.
            if (oneArg)
                System.err.println(tag+DailyTrigger.start("")+msg);
            else
                error.invoke(null, tag, msg);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
