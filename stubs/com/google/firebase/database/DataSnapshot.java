// Stand-in for the Firebase Realtime Database client, written for this project. A small working
// replacement with only the members the app calls.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The value of one node at the time it was read. A missing node and a JSON null both count as
 * "no value": getValue() gives null and there are no children.
 */
public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value == null || value.isJsonNull() ? null : value;
    }

    /**
     * Returns the last key of the node's path, or null for the root.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the children in document order: the properties of an object (key = property name)
     * or the items of an array (key = index). Any other node has none.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        } else if (value instanceof JsonArray) {
            JsonArray array = (JsonArray) value;
            for (int i = 0; i < array.size(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), array.get(i)));
            }
        }
        return Collections.unmodifiableList(children);
    }

    /**
     * Returns the node as plain Java: Map (in document order), List, String, Long (whole
     * numbers), Double, Boolean, or null when there is no value.
     */
    public Object getValue() {
        return toJava(value);
    }

    /**
     * Maps the node to the given class with Gson.
     *
     * @return the mapped object, or null when there is no value or it does not fit the class
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        try {
            return GSON.fromJson(value, valueType);
        } catch (JsonParseException | IllegalStateException | ClassCastException
                | NumberFormatException e) {
            return null;
        }
    }

    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return toNumber(primitive.getAsString());
        }
        return primitive.getAsString();
    }

    /**
     * Whole numbers that fit become Long, everything else Double.
     */
    private static Number toNumber(String text) {
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                // Too large for a long: fall through to Double.
            }
        }
        return Double.parseDouble(text);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + (value == null ? "null" : value.toString()) + " }";
    }
}
