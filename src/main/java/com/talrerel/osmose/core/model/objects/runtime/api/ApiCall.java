package com.talrerel.osmose.core.model.objects.runtime.api;

import com.talrerel.osmose.core.model.enums.api.ApiCallMode;
import com.talrerel.osmose.core.model.enums.api.ApiType;

/**
 * One call to a content server: its kind, HTTP method and url, with the expected size of the
 * answer, the body to post and the file to save the answer in when they apply (else null).
 */
public class ApiCall {
    public final ApiType type;
    public final ApiCallMode mode;
    public final String url;
    public final Long size;
    public final String postBody;
    public final String fileName;
    /** The download progress steps this call counts for, set when a download is prepared. */
    public int computedSteps;

    public ApiCall(final ApiType type, final ApiCallMode mode, final String url, final Long size,
                   final String postBody, final String fileName) {
        this.type = type;
        this.mode = mode;
        this.url = url;
        this.size = size;
        this.postBody = postBody;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return mode + " " + url;
    }
}
