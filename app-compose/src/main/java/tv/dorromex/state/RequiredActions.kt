package tv.dorromex.state

import kotlinx.serialization.Serializable

/**
 * A step the user must take before going on (shown by the required-actions dialog); each action
 * opens its url.
 */
@Serializable
data class RequiredActions(val title: String, val message: String, val actions: Array<Action>)
