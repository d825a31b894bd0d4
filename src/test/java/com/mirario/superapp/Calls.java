package com.mirario.superapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calls for the start command's -Dbefore (run before the activity starts) and -Dcall (run after):
 * statements separated by ';', each "[name=]TARGET.method(args)[.method(args)...]",
 * "[name=]new CLASS(args)" or "pause" (pauses and stops the activity, then lets 1 s pass).
 * TARGET is a class, app, activity or a name set before. Each argument becomes the parameter's
 * type: a number or boolean, an enum constant, app/activity for a Context, an Intent or
 * IntentFilter with that action, "print" for a listener that prints its calls, $name, null, or
 * the text itself. Each result is printed.
 */
class Calls {
    private static final Pattern CALL = Pattern.compile("\\.?([\\w$]+)\\(([^)]*)\\)");
    private final Map<String, Object> names = new HashMap<>();
    private final Context app;
    private ActivityController<? extends Activity> controller;

    Calls(Context app) {
        this.app = app;
    }

    void run(String statements, ActivityController<? extends Activity> controller) {
        this.controller = controller;
        for (String statement : statements.split(";")) {
            statement = statement.trim();
            if (statement.isEmpty()) {
                continue;
            }
            System.out.println("> " + statement);
            try {
                if (statement.equals("pause")) {
                    controller.pause().stop();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    continue;
                }
                String name = null;
                Matcher assign = Pattern.compile("^(\\w+)=(.*)$").matcher(statement);
                if (assign.matches()) {
                    name = assign.group(1);
                    statement = assign.group(2);
                }
                Object result = evaluate(statement);
                shadowOf(Looper.getMainLooper()).idle();
                if (name != null) {
                    names.put(name, result);
                }
                System.out.println("  = " + result);
            } catch (Throwable e) {
                System.out.println("  threw " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
        }
    }

    private Object evaluate(String text) throws Exception {
        int open = text.indexOf('(');
        String head = text.substring(0, open);
        Object target;
        Matcher m = CALL.matcher(text);
        if (head.startsWith("new ")) {
            m.find(open - 1);
            Class<?> type = Class.forName(head.substring(4).trim());
            target = call(type.getConstructors(), null, split(m.group(2)));
        } else {
            int dot = head.lastIndexOf('.');
            String first = head.substring(0, dot);
            target = first.equals("app") ? app : first.equals("activity") ? controller.get()
                    : names.containsKey(first) ? names.get(first) : Class.forName(first);
            m.find(dot);
            target = invoke(target, m.group(1), split(m.group(2)));
        }
        while (m.end() < text.length() && m.find(m.end())) {
            target = invoke(target, m.group(1), split(m.group(2)));
        }
        return target;
    }

    private static String[] split(String args) {
        return args.trim().isEmpty() ? new String[0] : args.split(",");
    }

    private Object invoke(Object target, String method, String[] args) throws Exception {
        boolean isStatic = target instanceof Class;
        Class<?> type = isStatic ? (Class<?>) target : target.getClass();
        Method[] methods = Arrays.stream(type.getMethods())
                .filter(x -> x.getName().equals(method) && Modifier.isStatic(x.getModifiers()) == isStatic)
                .toArray(Method[]::new);
        return call(methods, isStatic ? null : target, args);
    }

    /** Calls the candidate whose parameters take the arguments, preferring typed ones to text. */
    private Object call(Executable[] candidates, Object target, String[] args) throws Exception {
        Executable best = null;
        Object[] bestValues = null;
        int bestScore = -1;
        for (Executable candidate : candidates) {
            Class<?>[] types = candidate.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            int score = 0;
            try {
                for (int i = 0; i < args.length; i++) {
                    values[i] = value(types[i], args[i].trim());
                    score += types[i] == String.class || types[i] == Object.class ? 0 : 1;
                }
            } catch (RuntimeException e) {
                continue;
            }
            if (score > bestScore) {
                best = candidate;
                bestValues = values;
                bestScore = score;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException("no member takes " + Arrays.toString(args));
        }
        return best instanceof Method ? ((Method) best).invoke(target, bestValues)
                : ((Constructor<?>) best).newInstance(bestValues);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object value(Class<?> type, String arg) {
        if (arg.equals("null")) {
            return null;
        } else if (arg.startsWith("$") && type.isInstance(names.get(arg.substring(1)))) {
            return names.get(arg.substring(1));
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, arg);
        } else if (Context.class.isAssignableFrom(type) && (arg.equals("app") || arg.equals("activity"))) {
            return arg.equals("app") ? app : controller.get();
        } else if (type == Intent.class) {
            return new Intent(arg);
        } else if (type == IntentFilter.class) {
            return new IntentFilter(arg);
        } else if (type.isInterface() && arg.equals("print")) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
                }
                System.out.println("  heard " + type.getSimpleName() + "." + method.getName()
                        + (args == null ? "()" : Arrays.toString(args)));
                Class<?> r = method.getReturnType();
                return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
            });
        } else if (type.isAssignableFrom(String.class)) {
            return arg;
        }
        throw new IllegalArgumentException("cannot make " + type.getSimpleName() + " of " + arg);
    }
}
