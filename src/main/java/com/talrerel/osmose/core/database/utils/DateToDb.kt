/*
 * Maps each emitted Date into a one-row insert for the refresh_dates table, recording which table
 * it refers to.
 */
package com.talrerel.osmose.core.database.utils

import com.google.common.collect.Lists
import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher

class DateToDb(private val tableName: String) : FlowableTransformer<Date, DBInsertList> {

    override fun apply(lastUpdateDate: Flowable<Date>): Publisher<DBInsertList> {
        return lastUpdateDate
            .map<DBInsertList> { date ->
                val contentValues = DBInsert()
                // Each row stores the configured table name with the date's timestamp, and every
                // emission yields its own single-row DBInsertList.
                contentValues.put("table_name", tableName)
                contentValues.put("timestamp", date.date)
                DBInsertList(
                    "refresh_dates",
                    Lists.newArrayList<DBInsert>(contentValues)
                )
            }
    }
}
