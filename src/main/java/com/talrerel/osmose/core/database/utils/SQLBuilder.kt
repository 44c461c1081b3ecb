package com.talrerel.osmose.core.database.utils

/**
 * Builds an SQL statement by appending its clauses in call order: select, from, joins, where
 * conditions (the first one opens WHERE, the next ones are ANDed), group by, having, order by.
 * Columns are always qualified by their table. Each value is written as a '?' and kept, in the
 * order of the '?', in [arguments], which the database binds when it runs the statement; only the
 * ids of an IN list stay written as numbers, as a list can hold more ids than SQLite binds.
 */
class SQLBuilder private constructor(capacity: Int) {
    private val sql = StringBuilder(capacity)
    private val args = ArrayList<String>()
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
        sql.append(") ")
        return append(select.sql, select.args)
    }

    fun innerJoin(join: JoinCondition): SQLBuilder = append(" INNER JOIN $join", join.args)

    fun leftOuterJoin(join: JoinCondition): SQLBuilder = append(" LEFT OUTER JOIN $join", join.args)

    fun whereLong(table: String, column: String, value: Long?): SQLBuilder = where(equal(table, column, value))

    fun whereString(table: String, column: String, value: String?): SQLBuilder = where(equal(table, column, value))

    fun whereBoolean(table: String, column: String, value: Boolean): SQLBuilder = where(equal(table, column, value))

    fun whereIn(table: String, column: String, values: Collection<Long>): SQLBuilder = where(simpleIn(table, column, values))

    /** One of the conditions holds. */
    fun whereAny(conditions: List<Condition>): SQLBuilder =
        where(Condition(conditions.joinToString(" OR ", "(", ")") { "(${it.sql})" }, conditions.flatMap { it.args }))

    /** The column holds one of the texts, each bound as an argument. */
    fun whereInStrings(table: String, column: String, values: Collection<String>): SQLBuilder =
        where(inStrings(table, column, values))

    fun whereInternal(table: String, column: String, operator: Operator, value: String): SQLBuilder =
        where(compare(table, column, operator, value))

    fun whereColumnEquals(table: String, column: String, otherTable: String, otherColumn: String): SQLBuilder =
        where("$table.$column = $otherTable.$otherColumn")

    fun whereExists(select: SQLBuilder): SQLBuilder = where(Condition("EXISTS (${select.sql})", select.args))

    fun whereNotExists(select: SQLBuilder): SQLBuilder = where(Condition("NOT EXISTS (${select.sql})", select.args))

    /** Keeps the rows for which a row of the condition's table matches all its conditions. */
    fun where(join: JoinCondition): SQLBuilder =
        where(Condition("EXISTS (SELECT 1 FROM ${join.table} WHERE ${join.conditions()})", join.args))

    /** ORs the whole condition with the conditions given before it. */
    fun whereOr(condition: WhereCondition): SQLBuilder {
        sql.append(if (hasWhere) " OR (" else " WHERE (")
        hasWhere = true
        return append("$condition)", condition.args)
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

    fun union(select: SQLBuilder): SQLBuilder = append(" UNION ${select.sql}", select.args)

    fun append(text: String): SQLBuilder {
        sql.append(text)
        return this
    }

    /** Appends the where conditions of [other], without its WHERE keyword, and their values. */
    fun appendConditionsOf(other: SQLBuilder): SQLBuilder =
        append(other.sql.toString().trim().removePrefix("WHERE"), other.args)

    /** The values of the statement's '?', in order, as the database binds them. */
    fun arguments(): Array<String> = args.toTypedArray()

    override fun toString(): String = sql.toString()

    private fun startSelect(distinct: Boolean) {
        sql.append(if (hasSelect) ", " else if (distinct) "SELECT DISTINCT " else "SELECT ")
        hasSelect = true
    }

    private fun where(condition: String): SQLBuilder = where(Condition(condition, emptyList()))

    private fun where(condition: Condition): SQLBuilder {
        sql.append(if (hasWhere) " AND " else " WHERE ")
        hasWhere = true
        return append(condition.sql, condition.args)
    }

    private fun append(text: CharSequence, values: List<String>): SQLBuilder {
        sql.append(text)
        args.addAll(values)
        return this
    }

    /** A condition whose values are bound: its text holds a '?' for each of [args]. */
    class Condition internal constructor(internal val sql: String, internal val args: List<String>) {
        /** The values of the condition's '?', in order, as the database binds them. */
        fun arguments(): Array<String> = args.toTypedArray()

        override fun toString(): String = sql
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
        internal val args = ArrayList<String>()

        fun whereLong(table: String, column: String, value: Long?): JoinCondition = and(equal(table, column, value))

        fun whereEquals(table: String, column: String, value: String?): JoinCondition = and(equal(table, column, value))

        fun whereString(table: String, column: String, operator: Operator, value: String): JoinCondition =
            and(compare(table, column, operator, value))

        fun whereIn(table: String, column: String, values: Collection<Long>): JoinCondition = and(simpleIn(table, column, values))

        fun andEqualEscaped(table: String, column: String, value: String): JoinCondition = and(equal(table, column, value))

        internal fun conditions(): String = on.toString()

        override fun toString(): String = "$table ON $on"

        private fun and(condition: Condition): JoinCondition {
            on.append(" AND ").append(condition.sql)
            args.addAll(condition.args)
            return this
        }
    }

    /** A group of conditions joined together, to be put in parentheses by [whereOr]. */
    class WhereCondition private constructor(private val separator: String) {
        private val conditions = ArrayList<String>()
        internal val args = ArrayList<String>()

        /** Every word of [text] must appear in the column, in any order. */
        fun whereLikeWithSplit(table: String, column: String, text: String): WhereCondition {
            for (word in text.trim().split(Regex("\\s+"))) {
                if (word.isNotEmpty()) {
                    val condition = compare(table, column, Operator.LIKE, "%" + escapeStringForLike(word) + "%")
                    conditions.add(condition.sql)
                    args.addAll(condition.args)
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
        fun simpleCondition(table: String, column: String, value: Long?): Condition = equal(table, column, value)

        @JvmStatic
        fun simpleCondition(table: String, column: String, value: String?): Condition = equal(table, column, value)

        @JvmStatic
        fun simpleIn(table: String, column: String, values: Collection<Long>): Condition =
            Condition(values.joinToString(",", "$table.$column IN (", ")"), emptyList())

        /** The column holds one of the texts, each bound as an argument. */
        @JvmStatic
        fun inStrings(table: String, column: String, values: Collection<String>): Condition =
            Condition(values.joinToString(",", "$table.$column IN (", ")") { "?" }, values.toList())

        @JvmStatic
        fun simpleConditions(vararg conditions: Condition): Condition =
            Condition(conditions.joinToString(" AND "), conditions.flatMap { it.args })

        /** Escapes the LIKE wildcards of [text] so that it matches only itself. */
        @JvmStatic
        fun escapeStringForLike(text: String): String =
            text.replace("$LIKE_ESCAPE", "$LIKE_ESCAPE$LIKE_ESCAPE")
                .replace("%", "$LIKE_ESCAPE%")
                .replace("_", "${LIKE_ESCAPE}_")

        private fun equal(table: String, column: String, value: Any?): Condition =
            if (value == null) Condition("$table.$column IS NULL", emptyList())
            else Condition("$table.$column = ?", listOf(bound(value)))

        private fun compare(table: String, column: String, operator: Operator, value: String): Condition =
            Condition(
                "$table.$column${operator.sql}?" + if (operator == Operator.LIKE) " ESCAPE '$LIKE_ESCAPE'" else "",
                listOf(value)
            )

        /** SQLite binds the text of a number as that number when it is compared with a numeric column. */
        private fun bound(value: Any): String = when (value) {
            is Boolean -> if (value) "1" else "0"
            else -> value.toString()
        }
    }
}
