package com.ly.adpoymer.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes beans by their fields' JsonKey names: numbers, booleans, strings, nested beans
 * and lists of them.
 */
public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> cls) throws Exception {
        return fromJson(new JSONObject(json), cls);
    }

    private static <T> T fromJson(JSONObject obj, Class<T> cls) throws Exception {
        T bean = cls.getDeclaredConstructor().newInstance();
        for (Field field : fields(cls)) {
            String key = keyOf(field);
            if (obj.has(key) && !obj.isNull(key)) {
                field.set(bean, read(obj.get(key), field.getGenericType()));
            }
        }
        return bean;
    }

    private static Object read(Object value, Type type) throws Exception {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (raw == int.class || raw == Integer.class) {
            return ((Number) number(value)).intValue();
        } else if (raw == long.class || raw == Long.class) {
            return ((Number) number(value)).longValue();
        } else if (raw == double.class || raw == Double.class) {
            return ((Number) number(value)).doubleValue();
        } else if (raw == float.class || raw == Float.class) {
            return ((Number) number(value)).floatValue();
        } else if (raw == boolean.class || raw == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        } else if (raw == String.class) {
            return value.toString();
        } else if (List.class.isAssignableFrom(raw)) {
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(read(array.get(i), item));
            }
            return list;
        }
        return fromJson((JSONObject) value, raw);
    }

    private static Object number(Object value) {
        return value instanceof Number ? value : Double.valueOf(value.toString());
    }

    public static String toJson(Object bean) throws Exception {
        return toJsonObject(bean).toString();
    }

    private static JSONObject toJsonObject(Object bean) throws Exception {
        JSONObject obj = new JSONObject();
        for (Field field : fields(bean.getClass())) {
            Object value = field.get(bean);
            if (value != null) {
                obj.put(keyOf(field), write(value));
            }
        }
        return obj;
    }

    private static Object write(Object value) throws Exception {
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(write(item));
            }
            return array;
        }
        return toJsonObject(value);
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String keyOf(Field field) {
        JsonKey key = field.getAnnotation(JsonKey.class);
        return key == null ? field.getName() : key.name();
    }
}
