package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * The signed-in user: server id, the e-mail used to log in automatically (null if none), the
 * language and whether preview mode was on at the last sync.
 */
public class UserInfo implements Serializable {
    public final String userId;
    public final String autologEmail;
    public final String languageCode;
    public final boolean isPreviewMode;

    public UserInfo(final String userId, final String autologEmail, final String languageCode, final boolean isPreviewMode) {
        this.userId = userId;
        this.autologEmail = autologEmail;
        this.languageCode = languageCode;
        this.isPreviewMode = isPreviewMode;
    }
}
