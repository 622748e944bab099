/*
 * Adds bound arguments to the stream filter.
 */
package com.syvavia.ekosdk.internal.keycreator

/**
 * A stream whose posts are every cached post that passes [getFilterQuery], with [getFilterArgs] bound
 * to its parameters.
 */
interface DynamicQueryStreamKeyCreator : QueryStreamKeyCreator {
    fun getFilterQuery(): String

    /**
     * Binds nothing by default. An override must give one value per ? in getFilterQuery, in the
     * same order.
     */
    fun getFilterArgs(): List<Any> = emptyList()

    override fun optionalFilterQuery(): String = getFilterQuery()
}
