/*
 * Passes a value downstream only when it is a non-empty list; a non-list value makes the cast
 * throw.
 */
package com.elberio.gtoolpro

import kotlinx.coroutines.flow.FlowCollector

internal class S2SPanelFilterCollector<T>(
    private val downstream: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if(!(value as List<*>).isEmpty())
            downstream.emit(value)
    }
}
