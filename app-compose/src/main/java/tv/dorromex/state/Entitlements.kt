/*
 * Two nullable premium flags; under kotlinx.serialization the snake_case property names are also
 * the serialized keys.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Entitlements(
    val premium_user: Boolean?,
    val premium_party: Boolean?,
)
