/*
 * A user record that kotlinx.serialization can encode, where avatar and party may be null.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class User(val id: String, val name: String, val avatar: String?, val party: Party?)
