/*
 * Acts as a flow collector in one of two modes fixed by its constructor, with shared fields
 * holding different things per mode. In mode 0, state keeps the previous int array. Each new array
 * is compared slot by slot and the names whose slot differs are emitted as a set; on the first
 * array, all names are emitted. In mode 1, state holds the running transform job. Each value
 * cancels that job and waits for it, then launches a new undispatched one in the scope. Only the
 * latest value's transform therefore runs.
 */
package app.concurrent

import coroutines.LaunchedWork
import coroutines.Scope
import coroutines.Scopes
import coroutines.StartMode
import flow.Collector
import flowscope.ChildCancelledError
import flowscope.TransformBlock
import flowscope.TransformingFlow
import kotlin.jvm.internal.Ref

// Mode 0 emits the names whose tracked versions changed; other modes relaunch the transform for each value.
class ScopedFlowCollector : Collector<Any?> {
    @JvmField
    val mode: Int
    @JvmField
    val state: Ref.ObjectRef<Any?>
    @JvmField
    val namesOrScope: Any?
    @JvmField
    val indicesOrFlow: Any?
    @JvmField
    val collector: Collector<Any?>

    constructor(state: Ref.ObjectRef<Any?>, scope: Scope, flow: TransformingFlow, collector: Collector<Any?>) {
        mode = 1
        this.state = state
        namesOrScope = scope
        indicesOrFlow = flow
        this.collector = collector
    }

    constructor(state: Ref.ObjectRef<Any?>, collector: Collector<Any?>, names: Array<String>, indices: IntArray) {
        mode = 0
        this.state = state
        this.collector = collector
        namesOrScope = names
        indicesOrFlow = indices
    }

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> collectChanged(value as IntArray)
            else -> {
                val currentJob = state.element as LaunchedWork?
                if (currentJob != null) {
                    currentJob.cancelWith(ChildCancelledError("Child of the scoped flow was cancelled"))
                    // Waiting for the cancelled job to finish before launching keeps two
                    // transforms from overlapping.
                    currentJob.awaitCompletion()
                }
                state.element = Scopes.launch(
                    namesOrScope as Scope,
                    null,
                    StartMode.UNDISPATCHED,
                    TransformBlock(indicesOrFlow as TransformingFlow, collector, value, null),
                    1
                )
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun collectChanged(current: IntArray) {
        val keys = namesOrScope as Array<String>
        val previous = state.element
        if (previous == null) {
            // With no earlier array there is nothing to compare, so every name counts as changed.
            val initial = keys.toSet()
            collector.emit(initial)
        } else {
            val indices = indicesOrFlow as IntArray
            val changedKeys = ArrayList<String>()
            var count = 0
            for (key in keys) {
                val old = (state.element ?: throw IllegalStateException("Required value was null.")) as IntArray
                // Names and indices pair by position, so indices must be at least as long as
                // names. Example: names [a, b], indices [3, 0] and only slot 0 differing emit {b}.
                val newIndex = indices[count++]
                if (old[newIndex] != current[newIndex]) {
                    changedKeys.add(key)
                }
            }
            // No emission when nothing changed, though state still advances to the new array.
            if (!changedKeys.isEmpty()) {
                collector.emit(changedKeys.toSet())
            }
        }

        state.element = current
    }
}
