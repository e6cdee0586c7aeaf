package tv.dorromex.views

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import tv.dorromex.state.NavigationViewModel

enum class Screens(var content: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit)) {
    customerCenter(content = {
        CustomerCenterView()
    }),
    settings(content = { SettingsView(it.central, it.settings, { it.showing_settings_view = false }) }),
    home(content = { HomeView(it.central, it.homes, it) }),
    premium(content = { SubscriptionModal(it.play)}),
    /**
     * The !! holds because default() picks list only when showing_list is non-null; showing this
     * entry any other way throws.
     */
    list(content = { ChannelsListView(it.showing_list!!, it.central.entries, { it.showing_list = null }, { channel -> it.showing_channel = channel })}),
    browse(content = { BrowseView(it.central, it.browses, it)}),
    player_settings_view(content = { PlayerSettingsView(it.central, it.settings, { it.showing_player_settings_view = false }) }),
    /**
     * Setting showing_report_issue_view to null lets default() fall through to a lower-ranked
     * screen.
     */
    report_issue_view(content = { ReportIssueView(it.report_issues, {it.showing_report_issue_view = null})}),
    history(content = { ChannelHistoryView(it.history, { channel -> it.showing_channel = channel }, { it.showing_history = null }) }),
    login(content = { LoginView(it.logins, { it.showing_login = null }) });

    companion object {
        // Picks the screen to show; earlier checks take precedence over later ones.
        fun default(navigation: NavigationViewModel): Screens {
            // The subscription dialog outranks every other screen, and home is shown only when
            // none of the checks above match.
            return if (navigation.showing_subscription_dialog) premium
            else if (navigation.showing_report_issue_view != null) report_issue_view
            else if (navigation.showing_customer_center) customerCenter
            else if (navigation.showing_browse != null) browse
            else if (navigation.showing_list != null) list
            else if (navigation.showing_login != null) login
            else if (navigation.showing_player_settings_view) player_settings_view
            else if (navigation.showing_settings_view != null) settings
            else if (navigation.showing_history != null) history
            else home
        }
    }
}
