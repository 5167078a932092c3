package com.safedk.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class Utils {
    public static long toSeconds(long millis) {
        // Truncates toward zero: 1,999 ms gives 1 s.
        return millis / 1000L;
    }

    /** Now in epoch seconds, floored to the whole minute. */
    public static long toNearestWholeRubyMinute() {
        return toNearestWholeRubyMinute(System.currentTimeMillis());
    }

    /** The time in epoch seconds, floored to the whole minute. */
    public static long toNearestWholeRubyMinute(long millis) {
        long seconds = toSeconds(millis);
        // Example: 125,999 ms gives 125 s, minus 125 % 60 = 5, so 120.
        return seconds - seconds % 60L;
    }

    /** The value of the named field, declared on the object's class or one of its superclasses; null when none. */
    public static Object getReflectionFieldValue(Object object, String fieldName) {
        // The search walks up from the runtime class. A same-named field in a subclass hides one
        // further up, which is never reached.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                // Any other failure, such as refused access, ends the search with null, the same
                // as a missing field.
                Logger.e("Utils", "Failed to read field " + fieldName, e);
                return null;
            }
        }
        return null;
    }

    /** Reads the stream to its end as UTF-8 text, and closes it. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // The stream is closed only after a full read. If read throws, it stays open for the
        // caller.
        in.close();
        return out.toString("UTF-8");
    }
}
