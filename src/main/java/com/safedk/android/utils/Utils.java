package com.safedk.android.utils;

import java.lang.reflect.Field;

public class Utils {
    public static long toSeconds(long millis) {
        return millis / 1000L;
    }

    /** Now in epoch seconds, floored to the whole minute. */
    public static long toNearestWholeRubyMinute() {
        return toNearestWholeRubyMinute(System.currentTimeMillis());
    }

    /** The time in epoch seconds, floored to the whole minute. */
    public static long toNearestWholeRubyMinute(long millis) {
        long seconds = toSeconds(millis);
        return seconds - seconds % 60L;
    }

    /** The value of the named field, declared on the object's class or one of its superclasses; null when none. */
    public static Object getReflectionFieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                Logger.e("Utils", "Failed to read field " + fieldName, e);
                return null;
            }
        }
        return null;
    }
}
