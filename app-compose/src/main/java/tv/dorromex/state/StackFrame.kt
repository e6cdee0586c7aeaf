/*
 * Serializable stack-frame record with all four fields nullable.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class StackFrame(
    val filename: String?,
    val function: String?,
    val lineno: Double?,
    val colno: Double?
)
