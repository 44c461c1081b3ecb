/*
 * Converts dates to and from the "yyyy-MM-dd HH:mm:ss" text used for the database, and formats
 * dates for display in a long or short form. Each call builds a new SimpleDateFormat under the
 * default locale, so callers share no formatter.
 */
package com.talrerel.osmose.core.datalayer.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    @JvmStatic
    val currentDateForDB: String
        get() = getDateForDB(Date())

    @JvmStatic
    @Throws(ParseException::class)
    fun parseDBDate(dbDate: String): Date {
        // Throws ParseException when the start of dbDate does not match the pattern, and any text
        // after a match is ignored.
        return SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        ).parse(dbDate)
    }

    @JvmStatic
    fun getDateForDB(date: Date): String {
        return SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        ).format(date)
    }

    @JvmStatic
    fun getDisplayableDate(date: Date?): String {
        if (date == null) return ""
        return SimpleDateFormat("E dd MMM yyyy HH:mm", Locale.getDefault()).format(date)
    }

    @JvmStatic
    fun getShortDisplayableDate(date: Date?): String {
        // As with the longer form, a null date gives an empty string.
        if (date == null) return ""
        return SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(date)
    }
}
