package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import tv.dorromex.runtime.ObservableState

// Backing observable state fields for the party's joined flag, users, identifiers,
// video, sync, settings, entitlements, typing users, and inbox collections.
open class PartyState : ObservableState() {
    /**
     * Each field is Compose snapshot state, so readers see a change only when the property is
     * reassigned; editing an array or map element in place is not observed.
     */
    private var _joined by mutableStateOf(false)
    private var _user: User? by mutableStateOf(null)
    private var _id: String? by mutableStateOf(null)
    private var _short_id: String? by mutableStateOf(null)
    private var _video: Video? by mutableStateOf(null)
    private var _sync: Sync? by mutableStateOf(null)
    private var _settings: PartySettings? by mutableStateOf(null)
    private var _entitlements: Entitlements? by mutableStateOf(null)
    /**
     * Null here, unlike the empty defaults below, can tell an unset list apart from an empty one.
     */
    private var _users: Array<User>? by mutableStateOf(null)
    private var _users_by_id: Map<String, User> by mutableStateOf(emptyMap<String, User>())
    private var _users_typing: Array<String> by mutableStateOf(emptyArray<String>())
    private var _recent: Array<User>? by mutableStateOf(null)
    private var _inbox: Array<InboxItem> by mutableStateOf(emptyArray<InboxItem>())
    private var _invited: Array<InboxItem> by mutableStateOf(emptyArray<InboxItem>())
    private var _invited_me: Array<InboxItem> by mutableStateOf(emptyArray<InboxItem>())
}
