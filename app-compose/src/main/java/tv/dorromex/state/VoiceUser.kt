/*
 * Immutable record pairing a uid with speaking and video flags.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer, so renaming a property changes its encoded key.
 */
@Serializable
data class VoiceUser(
    val uid: String,
    val speaking: Boolean,
    val video: Boolean,
)
