/*
 * Adapts a two-argument loading callback to take only the flag, always adding "Loading Data...".
 */
package com.elberio.gtoolpro

internal class S2SPanelLoadingCallback(
    private val onLoading: (Boolean, String) -> Unit
) : (Boolean) -> Unit {
    override operator fun invoke(b: Boolean) {
        return onLoading(b, "Loading Data...")
    }
}
