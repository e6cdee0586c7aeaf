/*
 * Serializable service record; tag and login may be null.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Service(val url: String, val name: String, val provider: String, val tag: String?, val thumbnail: String, val login: Login?)
