/*
 * A serializable exception whose only content is its message.
 */
package tv.dorromex.runtime

import kotlinx.serialization.Serializable

@Serializable
class AppError(override val message: String) : Exception()
