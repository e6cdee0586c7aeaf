/*
 * Renders a sign-in screen from a LoginViewModel in one of three states: a loading text while no
 * login is available, an error message with a Retry button that calls model.retry(), or a
 * full-size WebView opened at the login's sign-in URL. The WebView's navigation events and page
 * output go back to the model.
 */
package tv.dorromex.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import tv.dorromex.state.LoginViewModel
import tv.dorromex.views.misc.Button
import tv.dorromex.views.misc.Spacer
import tv.dorromex.views.misc.WebData
import tv.dorromex.views.misc.WebView
import tv.dorromex.views.misc.red

@Composable
fun LoginView(model: LoginViewModel) {
    // Copying the property into a local lets Kotlin smart-cast it to non-null in the last branch,
    // where its fields fill WebData.
    val login = model.login
    // The null check on login comes before the error check, so an error already set stays hidden
    // until a login is present.
    if (login == null) {
        Text("Loading...")
    } else if (model.error != null) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer()
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Spacer()
                Text(model.error!!.message, color = red)
                Spacer()
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Spacer()
                Button(text = "Retry") {
                    model.retry()
                }
                Spacer()
            }
            Spacer()
        }
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WebView(
                WebData(
                    url = login.signInUrl,
                    userAgent = login.userAgent,
                    atDocumentEndScript = login.atDocumentEndScript,
                    navigated = { _, url ->
                        if (model.navigated(url)) {
                            true
                        } else {
                            model.finished
                        }
                    },
                    output = { _, data -> model.output(data) },
                )
            )
        }
    }
}
