/*
 * Holds composable blocks that each draw one screen from the state in a NavigationViewModel. Most
 * of them read one field of the model. If that field is set, they show the screen for it. If it is
 * null or false, they draw nothing. Each screen's exit or dismiss callback writes that field back
 * to null or false, so the next recomposition that reads it removes the screen.
 */
package tv.dorromex.views

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.revenuecat.purchases.ui.revenuecatui.customercenter.CustomerCenter

import tv.dorromex.state.BrowseViewModel
import tv.dorromex.state.HistoryState
import tv.dorromex.state.ListViewModel
import tv.dorromex.state.LoginViewModel
import tv.dorromex.state.NavigationViewModel
import tv.dorromex.state.ReportIssueViewModel
import tv.dorromex.state.SettingsViewModel
import tv.dorromex.views.misc.Page
import tv.dorromex.views.misc.PageColumn
import tv.dorromex.views.misc.placeholder

import unnamed.PremiumView

internal object ComposableSingletonsApplicationViewKt {
  /**
   * The customer center is drawn only while the flag is true, and dismissing it clears that same
   * flag.
   */
  internal val lambda: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    if (it.showing_customer_center) CustomerCenter(
      onDismiss = { it.showing_customer_center = false })
  }

  /**
   * The settings model is handed to SettingsView as given, and its close callback nulls the field
   * that made it visible.
   */
  internal val lambda_1: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    it.showing_settings_view?.let { model ->
      SettingsView(model) { it.showing_settings_view = null }
    }
  }

  /**
   * The navigation model is ignored here, so the home view is drawn on every call.
   */
  internal val lambda_2: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    HomeView()
  }

  internal val lambda_3: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    PremiumView()
  }

  internal val lambda_5: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    it.showing_list?.let { model ->
      PageColumn(title = "Choose Video", exit = { it.showing_list = null }) {
        ListExtractionView(model)
      }
    }
  }

  /**
   * The page title follows the model's login need: a non-null required_login gives "Sign In", and
   * null gives "Choose Video".
   */
  internal val lambda_6: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    it.showing_browse?.let { model ->
      Page(title = if (model.required_login != null) "Sign In"
      else "Choose Video", exit = { it.showing_browse = null }) {
        BrowseView(model)
      }
    }
  }

  /**
   * No check is made here, so the player settings always render when this block runs, and only the
   * exit callback resets the flag.
   */
  internal val lambda_7: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    PlayerSettingsView(exit = { it.showing_player_settings_view = false })
  }

  internal val lambda_8: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    it.showing_report_issue_view?.let { model ->
      ReportIssueView(model, exit = { it.showing_report_issue_view = null })
    }
  }

  internal val lambda_9: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    it.showing_history?.let { model ->
      HistoryView(model, exit = { it.showing_history = null })
    }
  }

  internal val lambda_10: @Composable (AnimatedContentScope.(NavigationViewModel) -> Unit) = { it: NavigationViewModel ->
    it.showing_login?.let { model ->
      Page(
        title = "Sign In",
        exit = { it.showing_login = null }) {
        LoginView(model = model)
      }
    }
  }

  /**
   * Takes no navigation state and shows padded loading text in the placeholder color inside a Box.
   */
  internal val lambda_11: @Composable (BoxScope.() -> Unit) = {
    Text(text = "Loading...", modifier = Modifier.padding(10.dp), color = placeholder)
  }
}
