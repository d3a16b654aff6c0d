/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.elberio.gtoolpro

internal class S2SPanelItemKey<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override operator fun invoke(i: Int): Any {
        return key.invoke(items[i])
    }
}
