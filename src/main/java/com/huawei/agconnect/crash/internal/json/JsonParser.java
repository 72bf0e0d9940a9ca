/*
 * Turns a JSON string back into a bean by reflection: fromJson parses the text and hands the
 * object to fromJsonObject, which creates the instance and asks readField for each field's value.
 * readField recurses into fromJsonObject for nested beans and for each element of a list. Since
 * JsonSerializer leaves null fields out and this parser skips absent keys, such fields keep
 * whatever the no-arg constructor gave them.
 */
package com.huawei.agconnect.crash.internal.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what JsonSerializer writes: each bean is made with its no-arg constructor and its own
 * non-static fields are filled from the keys of the same name. Absent or null keys are skipped.
 */
public final class JsonParser {
    private JsonParser() {
    }

    public static <T> T fromJson(String json, Class<T> type)
        throws JSONException, IllegalAccessException, InstantiationException {
        return fromJsonObject(new JSONObject(json), type);
    }

    private static <T> T fromJsonObject(JSONObject json, Class<T> type)
        throws JSONException, IllegalAccessException, InstantiationException {
        // Needs an accessible no-arg constructor; without one newInstance throws
        // InstantiationException or IllegalAccessException, which pass to the caller.
        T object = type.newInstance();
        // getDeclaredFields gives only the class's own fields, so fields inherited from a
        // superclass are never filled.
        for (Field field : type.getDeclaredFields()) {
            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // leaves the field at its constructor value.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || json.isNull(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            field.set(object, readField(json, field));
        }
        return object;
    }

    private static Object readField(JSONObject json, Field field)
        throws JSONException, IllegalAccessException, InstantiationException {
        String name = field.getName();
        Class<?> type = field.getType();
        if (type == String.class) {
            return json.getString(name);
        } else if (type == long.class) {
            return json.getLong(name);
        } else if (type == int.class) {
            return json.getInt(name);
        } else if (type == double.class) {
            return json.getDouble(name);
        } else if (type == boolean.class) {
            return json.getBoolean(name);
        } else if (type == List.class) {
            // The element type comes from the field's declaration, e.g. List<StackInfo>.
            Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            JSONArray array = json.getJSONArray(name);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each element must be a JSON object; getJSONObject throws JSONException for a
                // string or number element.
                list.add(fromJsonObject(array.getJSONObject(i), itemType));
            }
            return list;
        }
        // Any other field type, boxed numbers included, is read as a nested bean, so a value there
        // that is not a JSON object throws JSONException.
        return fromJsonObject(json.getJSONObject(name), type);
    }
}
