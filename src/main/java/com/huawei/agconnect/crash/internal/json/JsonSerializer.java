/*
 * Turns a bean into a JSON string by reflection: toJsonObject walks the object's own fields and
 * toJsonValue converts each value, recursing back into toJsonObject for nested beans and for list
 * items. Its output is the format JsonParser reads back.
 */
package com.huawei.agconnect.crash.internal.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Writes a bean as JSON: each own non-static field under its field name, null fields left out.
 */
public final class JsonSerializer {
    private JsonSerializer() {
    }

    public static String toJson(Object object) throws JSONException {
        return toJsonObject(object).toString();
    }

    private static JSONObject toJsonObject(Object object) throws JSONException {
        JSONObject json = new JSONObject();
        // Only fields declared on the object's runtime class are written; inherited fields are
        // left out.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                // A reflective read failure is rethrown as JSONException, so toJson has a single
                // checked exception.
                throw new JSONException(field.getName() + ": " + e.getMessage());
            }
            if (value != null) {
                json.put(field.getName(), toJsonValue(value));
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Strings, numbers and booleans go into the JSON as they are; any other value, such as a
        // StatusInfo, becomes a nested object of its own fields.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return toJsonObject(value);
    }
}
