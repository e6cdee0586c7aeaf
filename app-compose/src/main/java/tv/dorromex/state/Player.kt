/*
 * Describes how to play a provider's media as one serializable record: a source URL or MP4 list,
 * subtitles, request headers, Widevine and FairPlay DRM endpoints, an injected script and a user
 * agent.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the encoder and decoder; only provider and type are
 * non-nullable, so a null in either fails decoding.
 */
@Serializable
data class Player(
    val provider: String,
    @Suppress("ArrayInDataClass")
    val type: String,
    val url: String?,
    val local: Boolean?,
    val mp4s: Array<Mp4>?,
    val subtitles: Array<Subtitle>?,
    val headers: Map<String, String>?,
    val widevine_license_url: String?,
    val widevine_server_certificate: String?,
    val widevine_server_certificate_url: String?,
    val fairplay_license_url: String?,
    val fairplay_skd_to_content_id_url: String?,
    val fairplay_certificate: String?,
    val atDocumentEndScript: String?,
    val userAgent: String?
)
