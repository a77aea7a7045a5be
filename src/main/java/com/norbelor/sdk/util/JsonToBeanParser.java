/*
 * Builds an object of the given class with its no-argument constructor, then walks the class and
 * its superclasses. It sets each non-static, non-transient, non-synthetic field whose name is a
 * non-null key in the JSON. toValue converts each raw JSON value to the field's declared type: it
 * calls parse for nested objects and itself for list items, so nested models and lists of models
 * are filled the same way. Reflection and type errors are rethrown as JSONException naming the
 * class.
 */
package com.norbelor.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills a model's fields (any visibility, superclasses too) from the JSON keys of the same name.
 * Fields with no key, or a null value, keep what the model was constructed with.
 */
public class JsonToBeanParser {

    public static <T> T parse(JSONObject json, Class<T> clazz) throws JSONException {
        T bean;
        try {
            // A no-argument constructor is required; setAccessible lets a private one work.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0
                            || field.isSynthetic() || json.isNull(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(bean, toValue(json.get(field.getName()), field.getGenericType()));
                }
            }
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // IllegalArgumentException comes from field.set when the converted value does not fit,
            // for example a Double for a float field.
            throw new JSONException("Cannot fill " + clazz.getName() + ": " + e);
        }
        return bean;
    }

    private static Object toValue(Object raw, Type type) throws JSONException {
        // Wildcards and type variables become Object.class, so their values pass through
        // unchanged.
        Class<?> cls = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (cls == String.class) {
            // Any value becomes text; for example, the number 12 becomes "12", and a nested object
            // becomes its JSON text.
            return raw.toString();
        } else if (cls == int.class || cls == Integer.class) {
            // intValue truncates, so 3.9 or "3.9" becomes 3.
            return toNumber(raw).intValue();
        } else if (cls == long.class || cls == Long.class) {
            return toNumber(raw).longValue();
        } else if (cls == double.class || cls == Double.class) {
            return toNumber(raw).doubleValue();
        } else if (cls == boolean.class || cls == Boolean.class) {
            // Text is true only for "true" in any case; the number 1 becomes "1" and so false.
            return raw instanceof Boolean ? raw : Boolean.valueOf(raw.toString());
        } else if (List.class.isAssignableFrom(cls) && raw instanceof JSONArray) {
            Type itemType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            JSONArray array = (JSONArray) raw;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // A null element stays null instead of being converted.
                list.add(array.isNull(i) ? null : toValue(array.get(i), itemType));
            }
            return list;
        } else if (raw instanceof JSONObject && cls != Object.class && cls != JSONObject.class) {
            return parse((JSONObject) raw, cls);
        }
        // Anything else is returned as is, and field.set then either accepts it or throws.
        return raw;
    }

    private static Number toNumber(Object raw) throws JSONException {
        if (raw instanceof Number) {
            return (Number) raw;
        }
        try {
            // Numeric text such as "42" parses; text such as "abc" throws a JSONException.
            return Double.valueOf(raw.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("Not a number: " + raw);
        }
    }
}
