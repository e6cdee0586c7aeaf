/*
 * Serializable record of a login provider, its optional display details and its sign-in flag.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Login(
    val provider: String,
    val name: String?,
    val description: String?,
    val signedIn: Boolean,
    val thumbnail: String?
)
