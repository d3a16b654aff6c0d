/*
 * A key function that ignores its item and always returns null.
 */
package com.elberio.gtoolpro

internal object S2SPanelNullKey : (Any?) -> Void? {
    override operator fun invoke(item: Any?): Void? {
        return null
    }
}
