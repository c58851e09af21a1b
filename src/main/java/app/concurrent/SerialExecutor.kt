/*
 * Queues commands and hands them to a delegate executor one at a time. execute wraps each command
 * in a mode-specific runnable that receives this executor, queues it, and calls scheduleNext only
 * when nothing is active. scheduleNext moves the next wrapper into activeTask and passes it to the
 * delegate, or sets activeTask to null when the queue is empty. Commands run one after another
 * only if each wrapper calls scheduleNext when its command ends.
 */
package app.concurrent

import java.util.ArrayDeque
import java.util.concurrent.Executor
import task.TaskRunnable
import work.TaskExecutor

// Runs submitted commands one after another; mode selects the task wrapper used.
class SerialExecutor(
    @JvmField val delegate: Executor,
    @JvmField val mode: Int
) : Executor {
    @JvmField
    val tasks = ArrayDeque<Runnable>()
    @JvmField
    var activeTask: Runnable? = null
    @JvmField
    val lock = Any()

    /**
     * Mode 2 is the one whose scheduleNext casts the delegate to TaskExecutor, so only this
     * constructor should create it.
     */
    constructor(delegate: TaskExecutor) : this(delegate, 2)

    override fun execute(command: Runnable) {
        when (mode) {
            0 -> synchronized(lock) {
                tasks.offer(RunnableDecorator(0, command, this))
                // A non-null activeTask means a task is in flight, so the new one just waits in
                // the queue.
                if (activeTask == null) {
                    scheduleNext()
                }
            }
            1 -> synchronized(lock) {
                tasks.add(TaskRunnable(14, this, command))
                if (activeTask == null) {
                    scheduleNext()
                }
            }
            else -> synchronized(lock) {
                tasks.add(com.vungle.ads.internal.a_2(10, this, command))
                if (activeTask == null) {
                    scheduleNext()
                }
            }
        }
    }

    fun scheduleNext() {
        when (mode) {
            0 -> synchronized(lock) {
                val next = tasks.poll()
                activeTask = next
                if (next != null) {
                    delegate.execute(next)
                }
            }
            1 -> {
                val next = tasks.poll()
                activeTask = next
                if (next != null) {
                    delegate.execute(next)
                }
            }
            else -> synchronized(lock) {
                val next = tasks.poll()
                activeTask = next
                if (next != null) {
                    (delegate as TaskExecutor).execute(next)
                }
            }
        }
    }
}
