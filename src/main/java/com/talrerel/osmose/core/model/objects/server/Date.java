package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A date the content was updated at, as text "yyyy-MM-dd HH:mm:ss": the server's date, or the
 * local time when the server gives none. The last server date received is kept for the session.
 */
public class Date implements Serializable {
    private static Optional<Date> cachedDate = Optional.absent();

    public final String date;

    /** Now, in local time. */
    public Date() {
        this(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
    }

    public Date(final String date) {
        this.date = date;
    }

    public static Optional<Date> cachedDate() {
        return cachedDate;
    }

    public static void cacheDate(final Date date) {
        cachedDate = Optional.of(date);
    }
}
