/*
 * A kotlinx-serializable type that carries one message string.
 */
package tv.dorromex.runtime.util

import kotlinx.serialization.Serializable

@Serializable
data class Message(val message: String)
