package com.elberio.gtoolpro

// Maps a list index to the content type of the item at that index.
class HistoryItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        // The index must lie within items; a null content type is passed through.
        return contentType.invoke(items.get(index))
    }

}
