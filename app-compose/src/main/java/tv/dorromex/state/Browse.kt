package tv.dorromex.state

import kotlinx.serialization.Serializable

/**
 * A page the browse view loads in its web view, with the user agent to load it with and the
 * script to run once the document has loaded.
 */
@Serializable
data class Browse(val url: String, val userAgent: String? = null, val atDocumentEndScript: String? = null)
