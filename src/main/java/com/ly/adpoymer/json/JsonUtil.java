/*
 * A Gson wrapper whose single shared instance names each field by its JsonKey annotation when
 * reading and writing. Both methods declare Exception, so callers wrap them, as AdCache.request
 * does.
 */
package com.ly.adpoymer.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/**
 * Reads and writes beans through Gson, by their fields' JsonKey names.
 */
public class JsonUtil {

    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            JsonKey key = field.getAnnotation(JsonKey.class);
            // A field annotated JsonKey(name = "status") maps to "status"; a field without the
            // annotation keeps its Java name.
            return key == null ? field.getName() : key.name();
        }
    }).create();

    public static <T> T fromJson(String json, Class<T> cls) throws Exception {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object bean) throws Exception {
        return GSON.toJson(bean);
    }
}
