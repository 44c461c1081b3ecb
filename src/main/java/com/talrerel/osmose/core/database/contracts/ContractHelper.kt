/*
 * Builds SQL text for table contracts: index-creation statements and UNIQUE constraint clauses,
 * joining the given names as they are, with no quoting.
 */
package com.talrerel.osmose.core.database.contracts

import com.google.common.base.Joiner
import com.talrerel.osmose.core.database.utils.SQLBuilder

object ContractHelper {
    fun createIndex(
        tableName: String,
        orderBy: SQLBuilder.OrderBy,
        vararg columns: String
    ): String {
        // Only ASC and DESC map to a suffix; any other OrderBy value throws
        // IllegalArgumentException before any SQL is built.
        val order1 =
            when (orderBy) {
                SQLBuilder.OrderBy.ASC -> {
                    " ASC"
                }

                SQLBuilder.OrderBy.DESC -> {
                    " DESC"
                }

                else -> {
                    throw IllegalArgumentException("Unsuported order by : $orderBy")
                }
            }
        val sb =
            StringBuilder()
                .append("CREATE INDEX IF NOT EXISTS ")
                .append(tableName)
                .append("_")
        // The index name joins table and columns with underscores, so columns a, b on T give
        // T_a_b_idx; the same inputs always give the same name for IF NOT EXISTS to match.
        for (s in columns) {
            sb.append(s).append("_")
        }
        sb.append("idx ON ").append(tableName).append("(")
        var i = 0
        for (s in columns) {
            // A comma goes before every column but the first, and each column gets the direction:
            // T(a ASC,b ASC).
            if (i != 0) {
                sb.append(",")
            }
            sb.append(s).append(order1)
            i++
        }
        sb.append(")")
        return sb.toString()
    }

    fun uniqueClause(vararg columns: String): String {
        val sb =
            StringBuilder()
                .append(" UNIQUE")
                .append(" ")
                .append("(")
        Joiner.on(',').appendTo(sb, columns)
        // Yields e.g. " UNIQUE (a,b) ON CONFLICT ABORT ", padded with spaces so it can be appended
        // inside a table definition.
        sb.append(")").append(" ON CONFLICT ABORT ")
        return sb.toString()
    }
}
