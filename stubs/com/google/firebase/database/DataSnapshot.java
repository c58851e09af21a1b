// Stand-in for the Firebase Realtime Database client (not served here), serving data from
// database.json. A snapshot wraps one value of that file's JSON tree.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
        // Numbers keep the type org.json parsed, such as Integer, where the real client gives Long
        // or Double.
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
            if (!(value instanceof JSONObject)) {
                return valueType.cast(convert(toPlain(value), valueType));
            }
            JSONObject object = (JSONObject) value;
            T result = valueType.getConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                Object member = object.opt(field.getName());
                if (member != null && member != JSONObject.NULL && !Modifier.isStatic(field.getModifiers())) {
                    // Only public fields are set; the real mapper also calls setters.
                    field.set(result, convert(toPlain(member), field.getType()));
                }
            }
            return result;
        } catch (Exception e) {
            // Gives null on failure, where the real client throws DatabaseException.
            return null;
        }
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
        if (type == int.class || type == Integer.class) {
            return ((Number) v).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) v).longValue();
        }
        if (type == String.class && !(v instanceof Map || v instanceof List)) {
            return v.toString();
        }
        if (type.isInstance(v)) {
            return v;
        }
        throw new IllegalArgumentException("Cannot convert " + v + " to " + type.getName());
    }
}
