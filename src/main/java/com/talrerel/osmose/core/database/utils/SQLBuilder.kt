package com.talrerel.osmose.core.database.utils

/**
 * Builds an SQL statement by appending its clauses in call order: select, from, joins, where
 * conditions (the first one opens WHERE, the next ones are ANDed), group by, having, order by.
 * Columns are always qualified by their table; string values are quoted with their quotes doubled.
 */
class SQLBuilder private constructor(capacity: Int) {
    private val sql = StringBuilder(capacity)
    private var hasSelect = false
    private var hasOrderBy = false
    var hasWhere = false

    enum class OrderBy { ASC, DESC }

    enum class Operator(val sql: String) { LIKE(" LIKE "), MORE_OR_EQUAL(" >= ") }

    /**
     * Selects the given columns of a table, or all of them when none are given. Only the first
     * select of a statement decides whether it is DISTINCT.
     */
    fun select(table: String, distinct: Boolean, vararg columns: String): SQLBuilder {
        startSelect(distinct)
        if (columns.isEmpty()) {
            sql.append(table).append(".*")
        } else {
            columns.joinTo(sql, ", ") { "$table.$it" }
        }
        return this
    }

    fun selectNumber(number: Long, distinct: Boolean): SQLBuilder {
        startSelect(distinct)
        sql.append(number)
        return this
    }

    fun selectCount(table: String, column: String, distinct: Boolean): SQLBuilder {
        startSelect(false)
        sql.append("COUNT(").append(if (distinct) "DISTINCT " else "").append(table).append('.').append(column).append(')')
        return this
    }

    /** Adds the index as a constant column, to tell apart the parts of a union. */
    fun withIndex(index: Int): SQLBuilder {
        sql.append(", ").append(index)
        return this
    }

    fun from(table: String): SQLBuilder {
        sql.append(" FROM ").append(table)
        return this
    }

    fun delete(table: String): SQLBuilder {
        sql.append("DELETE FROM ").append(table)
        return this
    }

    fun insert(table: String, select: SQLBuilder, vararg columns: String): SQLBuilder {
        sql.append("INSERT INTO ").append(table).append(" (")
        columns.joinTo(sql, ", ")
        sql.append(") ").append(select)
        return this
    }

    fun innerJoin(join: JoinCondition): SQLBuilder {
        sql.append(" INNER JOIN ").append(join)
        return this
    }

    fun leftOuterJoin(join: JoinCondition): SQLBuilder {
        sql.append(" LEFT OUTER JOIN ").append(join)
        return this
    }

    fun whereLong(table: String, column: String, value: Long?): SQLBuilder = where(equal(table, column, value))

    fun whereString(table: String, column: String, value: String?): SQLBuilder = where(equal(table, column, value))

    fun whereBoolean(table: String, column: String, value: Boolean): SQLBuilder = where(equal(table, column, value))

    fun whereIn(table: String, column: String, values: Collection<Long>): SQLBuilder = where(simpleIn(table, column, values))

    fun whereInternal(table: String, column: String, operator: Operator, value: String): SQLBuilder =
        where(compare(table, column, operator, value))

    fun whereColumnEquals(table: String, column: String, otherTable: String, otherColumn: String): SQLBuilder =
        where("$table.$column = $otherTable.$otherColumn")

    fun whereExists(select: SQLBuilder): SQLBuilder = where("EXISTS ($select)")

    fun whereNotExists(select: SQLBuilder): SQLBuilder = where("NOT EXISTS ($select)")

    /** Keeps the rows for which a row of the condition's table matches all its conditions. */
    fun where(join: JoinCondition): SQLBuilder = where("EXISTS (SELECT 1 FROM ${join.table} WHERE ${join.conditions()})")

    /** ORs the whole condition with the conditions given before it. */
    fun whereOr(condition: WhereCondition): SQLBuilder {
        sql.append(if (hasWhere) " OR (" else " WHERE (").append(condition).append(')')
        hasWhere = true
        return this
    }

    fun groupBy(table: String, column: String): SQLBuilder {
        sql.append(" GROUP BY ").append(table).append('.').append(column)
        return this
    }

    fun havingCount(operator: Operator, count: Int): SQLBuilder {
        sql.append(" HAVING COUNT(*)").append(operator.sql).append(count)
        return this
    }

    fun orderBy(table: String, column: String, order: OrderBy): SQLBuilder {
        sql.append(if (hasOrderBy) ", " else " ORDER BY ").append(table).append('.').append(column).append(' ').append(order.name)
        hasOrderBy = true
        return this
    }

    fun union(select: SQLBuilder): SQLBuilder {
        sql.append(" UNION ").append(select)
        return this
    }

    fun append(text: String): SQLBuilder {
        sql.append(text)
        return this
    }

    override fun toString(): String = sql.toString()

    private fun startSelect(distinct: Boolean) {
        sql.append(if (hasSelect) ", " else if (distinct) "SELECT DISTINCT " else "SELECT ")
        hasSelect = true
    }

    private fun where(condition: String): SQLBuilder {
        sql.append(if (hasWhere) " AND " else " WHERE ").append(condition)
        hasWhere = true
        return this
    }

    /**
     * The ON clause of a join: [table].[column] = [otherTable].[otherColumn], then the added
     * conditions on the joined rows.
     */
    class JoinCondition(
        val table: String,
        column: String,
        otherTable: String,
        otherColumn: String
    ) {
        private val on = StringBuilder("$table.$column = $otherTable.$otherColumn")

        fun whereLong(table: String, column: String, value: Long?): JoinCondition = and(equal(table, column, value))

        fun whereEquals(table: String, column: String, value: String?): JoinCondition = and(equal(table, column, value))

        fun whereString(table: String, column: String, operator: Operator, value: String): JoinCondition =
            and(compare(table, column, operator, value))

        fun whereIn(table: String, column: String, values: Collection<Long>): JoinCondition = and(simpleIn(table, column, values))

        fun orEqualEscaped(table: String, column: String, value: String): JoinCondition {
            on.append(" OR ").append(equal(table, column, value))
            return this
        }

        internal fun conditions(): String = on.toString()

        override fun toString(): String = "$table ON $on"

        private fun and(condition: String): JoinCondition {
            on.append(" AND ").append(condition)
            return this
        }
    }

    /** A group of conditions joined together, to be put in parentheses by [whereOr]. */
    class WhereCondition private constructor(private val separator: String) {
        private val conditions = ArrayList<String>()

        /** Every word of [text] must appear in the column, in any order. */
        fun whereLikeWithSplit(table: String, column: String, text: String): WhereCondition {
            for (word in text.trim().split(Regex("\\s+"))) {
                if (word.isNotEmpty()) {
                    conditions.add(compare(table, column, Operator.LIKE, "%" + escapeStringForLike(word) + "%"))
                }
            }
            return this
        }

        override fun toString(): String = conditions.joinToString(separator)

        companion object {
            @JvmStatic
            fun whereAnd(): WhereCondition = WhereCondition(" AND ")
        }
    }

    companion object {
        private const val LIKE_ESCAPE = '\\'

        @JvmStatic
        fun create(capacity: Int): SQLBuilder = SQLBuilder(capacity)

        @JvmStatic
        fun simpleCondition(table: String, column: String, value: Long?): String = equal(table, column, value)

        @JvmStatic
        fun simpleCondition(table: String, column: String, value: String?): String = equal(table, column, value)

        @JvmStatic
        fun simpleIn(table: String, column: String, values: Collection<Long>): String =
            values.joinToString(",", "$table.$column IN (", ")")

        @JvmStatic
        fun simpleConditions(vararg conditions: String): String = conditions.joinToString(" AND ")

        /** Escapes the LIKE wildcards of [text] so that it matches only itself. */
        @JvmStatic
        fun escapeStringForLike(text: String): String =
            text.replace("$LIKE_ESCAPE", "$LIKE_ESCAPE$LIKE_ESCAPE")
                .replace("%", "$LIKE_ESCAPE%")
                .replace("_", "${LIKE_ESCAPE}_")

        private fun equal(table: String, column: String, value: Any?): String =
            if (value == null) "$table.$column IS NULL" else "$table.$column = ${literal(value)}"

        private fun compare(table: String, column: String, operator: Operator, value: String): String =
            "$table.$column${operator.sql}${literal(value)}" + if (operator == Operator.LIKE) " ESCAPE '$LIKE_ESCAPE'" else ""

        private fun literal(value: Any): String = when (value) {
            is String -> "'" + value.replace("'", "''") + "'"
            is Boolean -> if (value) "1" else "0"
            else -> value.toString()
        }
    }
}
