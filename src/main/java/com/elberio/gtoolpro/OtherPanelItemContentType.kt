package com.elberio.gtoolpro

class OtherPanelItemContentType( // i mn type of content which is (Int) -> Any?
    private val items: List<Any?> // i mn type of items which is list of any type
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here instead of returning null.
        items[index]  // item sirf index check k liye parha, content type hamesha null
        return null
    }
}
