package tv.dorromex.state

import kotlinx.serialization.Serializable

// one item in a list; every field must be present in the serialized form, but may be null
@Serializable
data class ListItem(
    val type: String?,
    val url: String?,
    val name: String?,
    val channel: String?,
    val provider: String?,
    val description: String?,
    val tag: String?,
    val thumbnail: String?,
    val imdb: Double?,
    val offset: Double?,
    val duration: Double?
)
