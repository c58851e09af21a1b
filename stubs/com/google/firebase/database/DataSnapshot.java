// Stand-in for the Firebase Realtime Database client (not served here), serving data from
// database.json. A snapshot wraps one value of that file's JSON tree.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    /** An org.json value (JSONObject, JSONArray, String, Number, Boolean) or null. */
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /** One snapshot per array element or object member, in file order; none for other values. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                children.add(new DataSnapshot(array.opt(i)));
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                children.add(new DataSnapshot(object.opt(keys.next())));
            }
        }
        return children;
    }

    /** The value as plain Java: Map for an object, List for an array, else the primitive or null. */
    public Object getValue() {
        return toPlain(value);
    }

    /**
     * Maps the value to valueType. An object is mapped by creating valueType with its no-arg
     * constructor and setting its public fields by name; members without a matching field are
     * ignored. Returns null for a missing value or when the mapping fails.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        try {
            Object plain = toPlain(value);
            if (plain instanceof Map && !valueType.isInstance(plain) && !isScalarType(valueType)) {
                T result = valueType.getConstructor().newInstance();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) plain).entrySet()) {
                    Field field;
                    try {
                        field = valueType.getField((String) entry.getKey());
                    } catch (NoSuchFieldException e) {
                        continue;
                    }
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    Object converted = convert(entry.getValue(), field.getType());
                    // A null leaves a primitive field at its default.
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.set(result, converted);
                    }
                }
                return result;
            }
            @SuppressWarnings("unchecked")
            T result = (T) convert(plain, valueType);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isScalarType(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Boolean.class
                || Number.class.isAssignableFrom(type);
    }

    private static Object toPlain(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toPlain(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Converts a plain value to type; throws IllegalArgumentException if it cannot. */
    private static Object convert(Object v, Class<?> type) {
        if (v == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return toNumber(v).intValue();
        }
        if (type == long.class || type == Long.class) {
            return toNumber(v).longValue();
        }
        if (type == double.class || type == Double.class) {
            return toNumber(v).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return toNumber(v).floatValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            if (v instanceof Boolean) {
                return v;
            }
            if ("true".equalsIgnoreCase(v.toString()) || "false".equalsIgnoreCase(v.toString())) {
                return Boolean.valueOf(v.toString());
            }
            throw new IllegalArgumentException("Not a boolean: " + v);
        }
        if (type == String.class) {
            if (v instanceof Map || v instanceof List) {
                throw new IllegalArgumentException("Not a string: " + v);
            }
            return v.toString();
        }
        if (type.isInstance(v)) {
            return v;
        }
        throw new IllegalArgumentException("Cannot convert " + v + " to " + type.getName());
    }

    private static Number toNumber(Object v) {
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof String) {
            return new BigDecimal(((String) v).trim());
        }
        throw new IllegalArgumentException("Not a number: " + v);
    }
}
