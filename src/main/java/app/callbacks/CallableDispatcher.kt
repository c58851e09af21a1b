/*
 * Bundles three untyped arguments with an integer kind into one Callable. call() casts them to the
 * types that kind needs and runs that single action, so a mismatched pairing surfaces as
 * ClassCastException only when call() runs. Kind 0 and kind 1 have their own branches, and any
 * other value takes the executor branch.
 */
package app.callbacks

import android.graphics.Point
import android.view.Display
import compat.DatabaseUtil
import executors.ExecutorHolder
import future.ResultCompleter
import query.QueryBlock
import work.JobProcessor
import yads.oq2
import java.util.ArrayList
import java.util.concurrent.Callable

class CallableDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Callable<Any?> {
    override fun call(): Any? {
        return when (kind) {
            0 -> oq2.a(first as Display, second as Point, third as oq2)
            1 -> {
                val c = first as JobProcessor
                @Suppress("UNCHECKED_CAST")
                val results = second as ArrayList<Any?>
                val id = third as String
                val workSpecDao = c.database.x()
                // Read-only query run outside a transaction
                @Suppress("UNCHECKED_CAST")
                results.addAll(
                    DatabaseUtil.runInDatabase(workSpecDao.database, true, false, QueryBlock(id, 14)) as List<Any?>
                )
                c.database.w().b(id)
            }
            else -> {
                val c = first as ExecutorHolder
                val d = second as Callable<*>
                val e = third as ResultCompleter
                c.executor.submit(com.vungle.ads.internal.a_2(12, d, e))
            }
        }
    }
}
