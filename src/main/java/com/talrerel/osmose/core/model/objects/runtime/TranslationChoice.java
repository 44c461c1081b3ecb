package com.talrerel.osmose.core.model.objects.runtime;

import java.io.Serializable;

/**
 * The languages to read translations in: the preferred one first, then the fallback. Either may
 * be missing (null or empty).
 */
public class TranslationChoice implements Serializable {
    private final String preferredLanguage;
    private final String fallbackLanguage;

    public TranslationChoice(final String preferredLanguage, final String fallbackLanguage) {
        this.preferredLanguage = preferredLanguage;
        this.fallbackLanguage = fallbackLanguage;
    }

    public final boolean hasPreferredLanguage() {
        return preferredLanguage != null && !preferredLanguage.isEmpty();
    }

    public final String preferredLanguage() {
        return preferredLanguage;
    }

    public final boolean hasFallbackLanguage() {
        return fallbackLanguage != null && !fallbackLanguage.isEmpty();
    }

    public final String fallbackLanguage() {
        return fallbackLanguage;
    }
}
