/*
 * Lists the app's screens and pairs each one with the composable content that draws it from a
 * NavigationViewModel inside an animated content scope. The companion's default maps the view
 * model's showing flags to exactly one screen, so the current screen can be derived from
 * navigation state alone.
 */
package tv.dorromex.views

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import tv.dorromex.state.NavigationViewModel

/**
 * content is a var, so reassigning it changes what that entry draws for every place that uses the
 * same enum constant.
 */
enum class Screens(var content: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit)) {
    customerCenter(content = ComposableSingletonsApplicationViewKt.lambda),
    settings(content = ComposableSingletonsApplicationViewKt.lambda_1),
    home(content = ComposableSingletonsApplicationViewKt.lambda_2),
    premium(content = ComposableSingletonsApplicationViewKt.lambda_3),
    list(content = ComposableSingletonsApplicationViewKt.lambda_5),
    browse(content = ComposableSingletonsApplicationViewKt.lambda_6),
    player_settings_view(content = ComposableSingletonsApplicationViewKt.lambda_7),
    report_issue_view(content = ComposableSingletonsApplicationViewKt.lambda_8),
    history(content = ComposableSingletonsApplicationViewKt.lambda_9),
    login(content = ComposableSingletonsApplicationViewKt.lambda_10);

    companion object {
        // Picks the screen to show; earlier checks take precedence over later ones.
        fun default(navigation: NavigationViewModel): Screens {
            // For example, when showing_subscription_dialog is true and showing_history is also
            // set, premium is returned. home is returned only when every check fails.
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
