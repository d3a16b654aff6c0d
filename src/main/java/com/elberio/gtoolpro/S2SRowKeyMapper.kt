/*
 * Maps a list index to the key function's result for that element.
 */
package com.elberio.gtoolpro

class S2SRowKeyMapper(val key: (Any) -> Any, val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
