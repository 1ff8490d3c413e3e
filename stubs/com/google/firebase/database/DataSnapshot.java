// Stand-in for Firebase Realtime Database's snapshot: a copy of one node of the in-process tree.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    // a String, Long, Double, Boolean or Map; null when the node does not exist
    public Object getValue() {
        return value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : DatabaseReference.asMap(value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    // the node's value as the given type; a bean is filled through its setters
    public <T> T getValue(Class<T> type) {
        return type.cast(convert(value, type));
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            // Any value becomes its toString here; the library throws DatabaseException for a
            // non-String.
            return value.toString();
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == short.class || type == Short.class) return number.shortValue();
        }
        if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean) {
            return value;
        }
        if (!(value instanceof Map)) {
            // The library throws DatabaseException; this stub throws IllegalArgumentException.
            throw new IllegalArgumentException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            Object bean = type.getConstructor().newInstance();
            Map<String, Object> node = DatabaseReference.asMap(value);
            // Only public setters are used; the library also fills public fields.
            for (Method setter : type.getMethods()) {
                String name = setter.getName();
                if (name.startsWith("set") && name.length() > 3 && setter.getParameterTypes().length == 1
                        && !Modifier.isStatic(setter.getModifiers())) {
                    Object child = node.get(DatabaseReference.decapitalize(name.substring(3)));
                    if (child != null) {
                        setter.invoke(bean, convert(child, setter.getParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // Wrapped in RuntimeException, where the library raises DatabaseException.
            throw new RuntimeException(e);
        }
    }
}
