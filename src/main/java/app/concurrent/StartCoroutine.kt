/*
 * Wraps a BackgroundTask as a suspend block that ignores its Scope and calls execute.
 */
package app.concurrent

import coroutines.Scope

fun startCoroutine(service: BackgroundTask): suspend (Scope) -> Unit = {
    service.execute()
}
