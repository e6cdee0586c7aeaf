package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import tv.dorromex.runtime.ObservableState

class NavigationViewModel : ObservableState() {
    // Snapshot-backed state for the views and dialogs this model can show.
    private var _showing_invite_view by mutableStateOf<InviteViewModel?>(null)

    /**
     * Same type as the invite slot but a separate field, so invite and link views can be set
     * independently.
     */
    private var _showing_link_view by mutableStateOf<InviteViewModel?>(null)

    private var _showing_settings_view by mutableStateOf<SettingsViewModel?>(null)

    private var _showing_report_issue_view by mutableStateOf<ReportIssueViewModel?>(null)

    /**
     * Boolean flags all start false.
     */
    private var _showing_player_settings_view by mutableStateOf(false)

    /**
     * Unlike the nullable slots, these four always hold a model, each created when this view model
     * is constructed.
     */
    private var _showing_history by mutableStateOf(HistoryState())

    private var _showing_browse by mutableStateOf(BrowseViewModel())

    private var _showing_list by mutableStateOf(ListViewModel())

    private var _showing_login by mutableStateOf(LoginViewModel())

    private var _showing_required_action by mutableStateOf<RequiredActions?>(null)

    private var _is_chat_visible by mutableStateOf(false)

    private var _showing_is_update_required by mutableStateOf(false)

    private var _showing_is_update_suggested by mutableStateOf(false)

    private var _showing_subscription_dialog by mutableStateOf(false)

    private var _showing_customer_center by mutableStateOf(false)

    private var _showing_camera_denied_dialog by mutableStateOf(false)

    private var _showing_microphone_denied_dialog by mutableStateOf(false)
}
