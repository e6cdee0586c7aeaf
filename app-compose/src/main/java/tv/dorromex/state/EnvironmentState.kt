/*
 * Holds app-wide UI state in Compose snapshot state, so readers recompose on change. The init
 * block runs before auth is assigned, since initializers run in declaration order and
 * Firebase.auth needs the default FirebaseApp. interacted() sets interactedRecently and schedules
 * its reset, which controls combines with pip, controlsOverride and the party video.
 */
package tv.dorromex.state

import android.app.Application
import android.content.Context
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EnvironmentState(application: Application) {
	var navigation: NavHostController? = null
	lateinit var tabScope: CoroutineScope

	val log: KLogger = KotlinLogging.logger("ApplicationState")
	val context: Context = application.applicationContext

	var fullscreen by mutableStateOf(false)
	var backgrounded by mutableStateOf(false)
	var deeplink by mutableStateOf<String?>(null)

	// Controls show after recent interaction outside picture-in-picture, when forced, or when nothing is playing
	val controls by derivedStateOf {
		// The lambda is evaluated lazily on read, so it can use flags declared below; with pip on,
		// a video playing and no override, controls stay hidden.
		!pip && interactedRecently || controlsOverride || tv.dorromex.Application.party.video == null
	}

	var pip by mutableStateOf(false)
	var interactedRecently by mutableStateOf(false)
	var controlsOverride by mutableStateOf(false)
	var shake by mutableStateOf(false)
	val tab = TabPager()

	init {
		FirebaseApp.initializeApp(context)
	}

	var auth: FirebaseAuth = Firebase.auth
	val interactedScope: CoroutineScope = MainScope()

	// Marks a user interaction; the flag resets after six seconds without another one
	fun interacted() {
		// Cancelling the pending reset restarts the full six-second window on each call.
		interactedScope.coroutineContext.cancelChildren()
		interactedRecently = true
		interactedScope.launch {
			delay(6000L)
			interactedRecently = false
		}
	}

	fun interactedCancel() {
		interactedRecently = false
	}
}
