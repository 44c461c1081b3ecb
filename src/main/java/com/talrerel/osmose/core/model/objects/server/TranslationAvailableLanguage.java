package com.talrerel.osmose.core.model.objects.server;

/**
 * A language the catalog translations can be read in, with the catalog holding them.
 */
public class TranslationAvailableLanguage {
    private final String name;
    private final Long languageId;
    private final Long translationCatalogId;

    public TranslationAvailableLanguage(final String name, final Long languageId, final Long translationCatalogId) {
        this.name = name;
        this.languageId = languageId;
        this.translationCatalogId = translationCatalogId;
    }

    /** Null when the language has no name. */
    public final String name() {
        return name;
    }

    public final Long languageId() {
        return languageId;
    }

    public final Long translationCatalogId() {
        return translationCatalogId;
    }
}
