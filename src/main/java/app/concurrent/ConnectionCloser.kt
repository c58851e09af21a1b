/*
 * Wraps a bound function reference as a no-argument function whose kind picks the action on
 * invoke. For kind 0 the receiver's coroutine scope is cancelled, then its close hook runs, then
 * its connection pool is closed, in that order.
 */
package app.concurrent

import androidx.activity.z_2
import connection.ConnectionPool
import coroutines.Scopes
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference; kind 0 closes a database, the others call the bound receiver.
class ConnectionCloser(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function0<Any?> {
    override fun invoke(): Any? {
        // Kind 1 and every other value take the same path, so an unexpected kind calls f instead
        // of failing.
        when (kind) {
            0 -> {
                val connection = this.receiver as Database
                Scopes.cancel(connection.coroutineScope, null)
                connection.onClose()
                (connection.connectionManager.connectionPool as ConnectionPool).close()
                return Unit
            }
            1 -> {
                (this.receiver as z_2).f()
                return Unit
            }
            else -> {
                (this.receiver as z_2).f()
                return Unit
            }
        }
    }
}
