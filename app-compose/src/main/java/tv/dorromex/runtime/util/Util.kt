/*
 * Helpers that search an exception's cause chain and launch coroutines that log their errors.
 */
package tv.dorromex.runtime.util

import io.github.oshai.kotlinlogging.KLogger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

inline fun <reified T> Throwable.causeOfType(): T? {
    var t: Throwable = this
    // Only causes are tested, never the receiver itself, and the first match going inward is
    // returned.
    while (t.cause !== null) {
        if (t.cause is T) {
            return t.cause as T
        }

        t = t.cause!!
    }
    return null
}

fun KLogger.launch(block: suspend CoroutineScope.() -> Unit) {
    val logger = this
    // Each call makes a new main-thread scope, and any exception is logged, not rethrown.
    MainScope().launch {
        try {
            block()
        } catch (e: Exception) {
            logger.error(e) {}
        }
    }
}
