package com.elberio.gtoolpro

// Default selector for the history list: yields no value for any item.
object HistoryItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no item gets its own value.
     */
    override operator fun invoke(it: Any?): Any? {
        return null
    }
}
