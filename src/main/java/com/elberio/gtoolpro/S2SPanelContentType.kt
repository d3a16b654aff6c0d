/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.elberio.gtoolpro

internal class S2SPanelContentType<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? {
        return contentType.invoke(items[i])
    }
}
