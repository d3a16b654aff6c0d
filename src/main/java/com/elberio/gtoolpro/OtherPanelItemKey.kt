package com.elberio.gtoolpro

class OtherPanelItemKey( // i mn type of key which is function(Int, Any?): Any
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
): (Int) -> Any{
    override fun invoke(index: Int): Any {
        // Index outside items throws IndexOutOfBoundsException before key runs.
        return key(index, items[index])
    } // zb invoke hoga to items k index ko key m dal k return krein ga
}
