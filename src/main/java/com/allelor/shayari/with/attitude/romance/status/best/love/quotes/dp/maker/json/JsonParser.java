/*
 * Wraps one Gson instance whose naming strategy reads each field's JsonKey, so models map to the
 * server's key names both when read and when written; fields without the annotation keep their
 * Java names.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson with the models' JsonKey names. Models are built through their no-argument constructors,
 * so a key missing from the JSON leaves the field's initial value.
 */
public class JsonParser {

    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                // If two fields resolve to the same key, Gson throws the first time that class is
                // read or written.
                JsonKey key = field.getAnnotation(JsonKey.class);
                return key != null ? key.name() : field.getName();
            })
            .create();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object, Type type) {
        return gson.toJson(object, type);
    }
}
