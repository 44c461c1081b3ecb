package com.talrerel.osmose.core.tools.json;

import com.talrerel.osmose.core.tools.interfaces.Action2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Builds a JSON object entry by entry; nested objects are written by a writer action given the
 * nested writer and the value.
 */
public final class TalrerelJsonWriter {
    private final JSONObject object;

    private TalrerelJsonWriter(final JSONObject object) {
        this.object = object;
    }

    public static TalrerelJsonWriter create() {
        return new TalrerelJsonWriter(new JSONObject());
    }

    /**
     * A text, number or boolean value, or a collection of them written as an array.
     */
    public TalrerelJsonWriter put(final String key, final Object value) {
        return putRaw(key, value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
    }

    /** An object, written by the given action. */
    public <T> TalrerelJsonWriter put(final String key, final T value, final Action2<TalrerelJsonWriter, T> writer) {
        return putRaw(key, objectOf(value, writer));
    }

    /** An array of objects, each written by the given action. */
    public <T> TalrerelJsonWriter put(final String key, final Collection<T> values, final Action2<TalrerelJsonWriter, T> writer) {
        final JSONArray array = new JSONArray();
        for (final T value : values) {
            array.put(objectOf(value, writer));
        }
        return putRaw(key, array);
    }

    public TalrerelJsonWriter add(final String key, final Object value) {
        return put(key, value);
    }

    /** The same as {@link #put(String, Object)}, under the name the part writers use. */
    public TalrerelJsonWriter write(final String key, final Object value) {
        return put(key, value);
    }

    /** The same as {@link #put(String, Object, Action2)}. */
    public <T> TalrerelJsonWriter write(final String key, final T value, final Action2<TalrerelJsonWriter, T> writer) {
        return put(key, value, writer);
    }

    /** The same as {@link #put(String, Collection, Action2)}. */
    public <T> TalrerelJsonWriter write(final String key, final Collection<T> values, final Action2<TalrerelJsonWriter, T> writer) {
        return put(key, values, writer);
    }

    private static <T> JSONObject objectOf(final T value, final Action2<TalrerelJsonWriter, T> writer) {
        final TalrerelJsonWriter nested = create();
        writer.call(nested, value);
        return nested.object;
    }

    private TalrerelJsonWriter putRaw(final String key, final Object value) {
        try {
            object.put(key, value);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("Cannot write " + key + " : " + value, e);
        }
        return this;
    }

    /** The JSON text of everything written. */
    public String end() {
        return object.toString();
    }

    public String toJson() {
        return end();
    }
}
