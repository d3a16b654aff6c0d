package com.elberio.gtoolpro

// Maps a list index to the key of the item at that index.
class HistoryItemsKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        // The index must lie within items, or get throws IndexOutOfBoundsException.
        return key.invoke(items.get(index))
    }

}
