/*
 * A serializable chat entry with its text and author, plus an optional type, parent and video.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Chat(
    val id: String,
    val type: String?,
    val text: String,
    val parent: String?,
    val user: User,
    val video: Video?,
)
