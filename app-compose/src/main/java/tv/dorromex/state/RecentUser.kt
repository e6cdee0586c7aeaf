/*
 * Serializable record of a recent user with their party and invitation flags.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class RecentUser (
    val user: User,
    val in_current_party: Boolean,
    val joinable: Boolean,
    val invited: Boolean,
    val invited_me: Boolean,
)
