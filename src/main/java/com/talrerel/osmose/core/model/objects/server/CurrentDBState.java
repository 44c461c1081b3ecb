package com.talrerel.osmose.core.model.objects.server;

/**
 * How far the last content download went, and the sizes it had.
 */
public class CurrentDBState {
    public boolean isApiDownloadFinished;
    public boolean isPostProcessFinished;
    public long lastJsonSize;
    public long lastEstimatedDocumentSize;
}
