/*
 * Holds an optional text for a STRING search line, where absent means nothing has been typed.
 */
package com.talrerel.osmose.core.model.objects.runtime.search;

import com.google.common.base.Optional;

/**
 * A search line holding a text typed by the user.
 */
public class SearchItemString extends SearchItem {
    /**
     * Starts absent, which is also the state reset brings back.
     */
    private Optional<String> value = Optional.absent();

    public SearchItemString(final String label, final long position) {
        super(SearchItemType.STRING, position, label);
    }

    public final Optional<String> value() {
        return value;
    }

    /**
     * The text is stored as given, with no trimming or check.
     */
    public final void setValue(final Optional<String> value) {
        this.value = value;
    }

    @Override
    public void reset() {
        value = Optional.absent();
    }
}
