/*
 * Serializable record of a video URL with its width and height.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Mp4(
    val url: String,
    val width: Double,
    val height: Double
)
