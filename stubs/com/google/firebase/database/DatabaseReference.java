// Stand-in for Firebase Realtime Database's reference: a path into the in-process tree.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private static long lastPushTime;
    private static int pushCount;

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path == null ? Collections.<String>emptyList() : path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(childPath);
    }

    // a child under a new unique key; later keys sort after earlier ones
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        String key;
        synchronized (DatabaseReference.class) {
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            key = String.format("-%013d%06d", now, pushCount);
        }
        return child(key);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Applies the write before returning and returns nothing, unlike Firebase, whose setValue
     * returns a Task<Void> that completes later.
     */
    public void setValue(Object value) {
        Object tree = toTree(value);
        synchronized (FirebaseDatabase.root) {
            if (path.isEmpty()) {
                FirebaseDatabase.root.clear();
                if (tree instanceof Map) {
                    FirebaseDatabase.root.putAll(asMap(tree));
                }
                return;
            }
            if (tree == null) {
                remove(FirebaseDatabase.root, 0);
                return;
            }
            Map<String, Object> node = FirebaseDatabase.root;
            for (String segment : path.subList(0, path.size() - 1)) {
                Object next = node.get(segment);
                if (!(next instanceof Map)) {
                    next = new TreeMap<String, Object>();
                    node.put(segment, next);
                }
                node = asMap(next);
            }
            node.put(getKey(), tree);
        }
    }

    public void removeValue() {
        setValue(null);
    }

    // the listener gets the node as it is now, at once
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (FirebaseDatabase.root) {
            value = FirebaseDatabase.root;
            for (String segment : path) {
                value = value instanceof Map ? asMap(value).get(segment) : null;
            }
            value = copy(value);
        }
        // The callback runs on the calling thread before this method returns, unlike Firebase,
        // which delivers it later on the main thread.
        listener.onDataChange(new DataSnapshot(getKey(), value));
    }

    // removes the node at path[index..] below node; prunes parents left empty
    private boolean remove(Map<String, Object> node, int index) {
        String segment = path.get(index);
        if (index == path.size() - 1) {
            node.remove(segment);
        } else {
            Object next = node.get(segment);
            if (next instanceof Map && remove(asMap(next), index + 1)) {
                node.remove(segment);
            }
        }
        return node.isEmpty();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : asMap(value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    // A value as the database keeps it: strings, numbers, booleans and maps of them; a bean
    // becomes a map of its getters' values; nulls and empty maps are left out.
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        Map<String, Object> node = new TreeMap<>();
        // Arrays, non-List collections, characters and non-string map keys are all converted here,
        // where Firebase's mapper throws a DatabaseException for each.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putTree(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : toArray(value);
            for (int i = 0; i < items.length; i++) {
                putTree(node, String.valueOf(i), items[i]);
            }
        } else {
            for (Method getter : value.getClass().getMethods()) {
                String property = propertyOfGetter(getter);
                if (property != null) {
                    try {
                        putTree(node, property, getter.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putTree(Map<String, Object> node, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            node.put(key, tree);
        }
    }

    private static Object[] toArray(Object array) {
        Object[] items = new Object[Array.getLength(array)];
        for (int i = 0; i < items.length; i++) {
            items[i] = Array.get(array, i);
        }
        return items;
    }

    private static String propertyOfGetter(Method method) {
        String name = method.getName();
        if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    // getUserName -> userName; getURL -> URL
    static String decapitalize(String name) {
        if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) && Character.isUpperCase(name.charAt(0))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
