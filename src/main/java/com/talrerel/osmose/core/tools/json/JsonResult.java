package com.talrerel.osmose.core.tools.json;

import com.google.common.collect.Lists;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * A parsed JSON value (object, array, text, number or boolean) and the means to read into it.
 */
public final class JsonResult {
    private final Object value;

    JsonResult(final Object value) {
        this.value = value;
    }

    /** Parses JSON text; throws IllegalArgumentException when it is not valid JSON. */
    public static JsonResult parse(final String json) {
        try {
            return new JsonResult(new org.json.JSONTokener(json).nextValue());
        } catch (final org.json.JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    private JSONObject object() {
        if (!(value instanceof JSONObject)) {
            throw new IllegalStateException("Not a JSON object : " + value);
        }
        return (JSONObject) value;
    }

    /** The entry of this object, null when absent or null. */
    public JsonResult child(final String name) {
        final Object child = object().opt(name);
        return child == null || child == JSONObject.NULL ? null : new JsonResult(child);
    }

    /** Like child, but the entry must be there. */
    public JsonResult firstChild(final String name) {
        final JsonResult child = child(name);
        if (child == null) {
            throw new IllegalArgumentException("Missing JSON entry : " + name);
        }
        return child;
    }

    public String firstChildAsStringAttr(final String name) {
        return firstChild(name).stringValue();
    }

    /** The elements of this array, or the entries of this object; null for a plain value. */
    public List<JsonResult> children() {
        if (value instanceof JSONArray) {
            return asArray();
        }
        if (value instanceof JSONObject) {
            final List<JsonResult> children = Lists.newArrayList();
            final Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                children.add(new JsonResult(((JSONObject) value).opt(keys.next())));
            }
            return children;
        }
        return null;
    }

    /** The entry of this object as a list: its elements if it is an array, else itself. */
    public List<JsonResult> children(final String name) {
        final JsonResult child = child(name);
        if (child == null) {
            return Lists.newArrayList();
        }
        return child.value instanceof JSONArray ? child.asArray() : Lists.newArrayList(child);
    }

    public List<JsonResult> asArray() {
        if (!(value instanceof JSONArray)) {
            throw new IllegalStateException("Not a JSON array : " + value);
        }
        final JSONArray array = (JSONArray) value;
        final List<JsonResult> elements = Lists.newArrayListWithCapacity(array.length());
        for (int i = 0; i < array.length(); i++) {
            elements.add(new JsonResult(array.opt(i)));
        }
        return elements;
    }

    public List<JsonResult> asList() {
        return asArray();
    }

    public List<String> stringList() {
        final List<String> strings = Lists.newArrayList();
        for (final JsonResult element : asArray()) {
            strings.add(element.stringValue());
        }
        return strings;
    }

    public String stringValue() {
        return String.valueOf(value);
    }

    public boolean booleanValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(stringValue());
    }

    private Number number() {
        if (value instanceof Number) {
            return (Number) value;
        }
        return Double.valueOf(stringValue());
    }

    public long getLong(final String name) {
        return firstChild(name).number().longValue();
    }

    /** Null when the entry is absent. */
    public Integer getInt(final String name) {
        final JsonResult child = child(name);
        return child == null ? null : child.number().intValue();
    }

    /** Null when the entry is absent (an export leaves out a project's empty name). */
    public String getString(final String name) {
        final JsonResult child = child(name);
        return child == null ? null : child.stringValue();
    }

    public int intAttr(final String name) {
        return firstChild(name).number().intValue();
    }

    public float floatAttr(final String name) {
        return firstChild(name).number().floatValue();
    }

    public String stringAttr(final String name) {
        return firstChild(name).stringValue();
    }
}
