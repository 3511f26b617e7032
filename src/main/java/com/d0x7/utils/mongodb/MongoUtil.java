/*
 * Static readers that pull typed values out of a BSON Document. Each typed getter delegates to as,
 * which returns the stored value only when its runtime class passes the check and otherwise
 * returns the given default, or null in the overloads without one. The enum readers build on
 * asString and resolve the text with Enum.valueOf.
 */
package com.d0x7.utils.mongodb;

import org.bson.Document;
import org.bson.types.ObjectId;

@Deprecated
public class MongoUtil {

    /**
     * Matches only when the stored value's class equals the requested class or is a supertype of
     * it, with no numeric conversion. For example, an Integer 5 read through asLong yields the
     * default. A key mapped to null gives the default too.
     */
    public static <T> T as(Document document, String key, Class<? extends T> as, T defaultValue) {
        try {
            if(document.get(key) == null) return defaultValue;

            if(document.get(key).getClass().isAssignableFrom(as))
                return (T) document.get(key);
            else
                return defaultValue;
        } catch (Exception e) {
            // Any exception, such as a null document, is printed and the method falls through to
            // return null, whatever default was passed.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overloads without a default behave as if null were given.
     */
    public static <T> T as(Document document, String key, Class<? extends T> as) {
        return as(document, key, as, null);
    }

    public static String asString(Document document, String key) {
        return as(document, key, String.class);
    }

    public static String asString(Document document, String key, String defaultValue) {
        return as(document, key, String.class, defaultValue);
    }

    public static <E extends Enum<E>> E asEnum(Document document, String key, Class<E> as) {
        // Enum.valueOf throws NullPointerException when the key is missing or not a String, and
        // IllegalArgumentException for a name that matches no constant exactly, case included.
        return Enum.valueOf(as, asString(document, key));
    }

    public static <E extends Enum<E>> E asEnum(Document document, String key, Class<E> as, String defaultValue) {
        // Here the default is a constant name, used only when the key is missing or not a String;
        // it still goes through valueOf.
        return Enum.valueOf(as, asString(document, key, defaultValue));
    }

    public static <E extends Enum<E>> E asEnum(Document document, String key, Class<E> as, E defaultValue) {
        String value = asString(document, key);
        // A missing key skips valueOf, but a present name that matches no constant still throws.
        E result = value == null ? null : Enum.valueOf(as, value);
        // valueOf never returns null, so the default applies only when the key was missing or not
        // a String.
        return result == null ? defaultValue : result;
    }

    public static Integer asInteger(Document document, String key) {
        return as(document, key, Integer.class);
    }

    public static Integer asInteger(Document document, String key, Integer defaultValue) {
        return as(document, key, Integer.class, defaultValue);
    }

    public static Long asLong(Document document, String key) {
        return as(document, key, Long.class);
    }

    public static Long asLong(Document document, String key, Long defaultValue) {
        return as(document, key, Long.class, defaultValue);
    }

    public static Double asDouble(Document document, String key) {
        return as(document, key, Double.class);
    }

    public static Double asDouble(Document document, String key, Double defaultValue) {
        return as(document, key, Double.class, defaultValue);
    }

    public static Boolean asBoolean(Document document, String key) {
        return as(document, key, Boolean.class);
    }

    public static Boolean asBoolean(Document document, String key, Boolean defaultValue) {
        return as(document, key, Boolean.class, defaultValue);
    }

    public static ObjectId asObjectId(Document document, String key) {
        return as(document, key, ObjectId.class);
    }

    public static ObjectId asObjectId(Document document, String key, ObjectId defaultValue) {
        return as(document, key, ObjectId.class, defaultValue);
    }

}
