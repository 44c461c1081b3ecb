package com.talrerel.osmose.core.utils.json;

import com.talrerel.osmose.core.tools.json.JsonResult;

/**
 * Parses JSON text.
 */
public final class JsonParser {
    private JsonParser() {
    }

    /** Throws IllegalArgumentException when the text is not valid JSON. */
    public static JsonResult parse(final String json) {
        return JsonResult.parse(json);
    }
}
