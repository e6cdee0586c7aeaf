/*
 * Runs the app's single Compose screen and links Android lifecycle, orientation, permission and
 * deep-link events to the shared state on `Application`. `onCreate` registers the activity
 * globally, sets up orientation handling and asks for notification permission. `onStart` and
 * `onStop` toggle the backgrounded flag. Permission results for audio and camera are written back
 * to the voice layer. VIEW intents are read in `onNewIntent` and again in `onResume`, then cleared
 * so each deep link is joined once.
 */
package tv.dorromex

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.OrientationEventListener
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.state.sink

class MainActivity : ComponentActivity() {
	lateinit var orientationEventListener: OrientationEventListener

	override fun onCreate(savedInstanceState: Bundle?) {
		enableEdgeToEdge(
			statusBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()),
			navigationBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb())
		)
		// The AndroidX splash screen has to be installed before `super.onCreate`, so the order of
		// these two calls matters.
		installSplashScreen()
		super.onCreate(savedInstanceState)

		// Publishes this instance before content is set, so other code can reach the current
		// activity through `Application`.
		Application.activity = this

		registerForOrientationChanges()

		window.addFlags(FLAG_KEEP_SCREEN_ON)

		setContent { app() }

		requestPermissionNotification()
	}

	override fun onStart() {
		super.onStart()
		Application.runtime.start()
		Application.state.backgrounded = false
	}

	fun registerForOrientationChanges() {
		// Any orientation other than portrait counts as fullscreen, including landscape and
		// undefined.
		Application.state.fullscreen = resources.configuration.orientation != ORIENTATION_PORTRAIT

		// Force only in portrait when not in a video
		lifecycleScope.sink({ Application.party.video == null }) {
			// `sink` re-runs this each time the presence of a video changes. With no video the
			// screen is locked to portrait; during a video the user's rotation preference applies.
			requestedOrientation =
				if (it) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_USER
		}

		orientationEventListener = object : OrientationEventListener(this) {
			// Orientation arrives in degrees. When a video plays, system auto-rotate is on and the
			// device is near 90 or 270 degrees, rotation is unlocked. An unknown orientation of -1
			// matches neither window.
			override fun onOrientationChanged(orientation: Int) {
				// In video, match autorotate if it exists
				if (Application.party.video != null &&
					Settings.System.getInt(
						this@MainActivity.contentResolver, Settings.System.ACCELEROMETER_ROTATION
					) != 0 && (epsilonCheck(orientation, 90, 10) || epsilonCheck(orientation, 270, 10))
				) {
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
				}
			}

			// The bounds are exclusive. With b=90 and epsilon=10, a value of 85 passes because
			// 80<85<100; 80 and 100 fail.
			fun epsilonCheck(a: Int, b: Int, epsilon: Int) = a > b - epsilon && a < b + epsilon
		}
		orientationEventListener.enable()
	}

	fun showPermissions() {
		val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		val uri = Uri.fromParts("package", "live.hearo", null)
		intent.data = uri
		startActivity(intent)
	}

	fun showCameraPermissions() {
		val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		val uri = Uri.fromParts("package", "live.hearo", null)
		intent.data = uri
		startActivity(intent)
	}

	fun requestPermissionRecord() {
		// The request code is matched again in `onRequestPermissionsResult`.
		ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), RECORD_AUDIO)
	}

	fun requestPermissionCamera() {
		ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA)
	}

	fun requestPermissionNotification() {
		ActivityCompat.requestPermissions(
			this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION
		)
	}

	override fun onRequestPermissionsResult(
		requestCode: Int, permissions: Array<String>, grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		println("Permission granted ${requestCode} ${permissions}")

		if (requestCode == RECORD_AUDIO) {
			// The current grant is read with `checkSelfPermission` rather than from
			// `grantResults`, so a cancelled request with empty results still gives a definite
			// value.
			val allow = ContextCompat.checkSelfPermission(Application.context,
				Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
			Application.voice.native.recordPermission = allow

			if (allow) {
				Application.voice.native_unmute()
			}
		}

		if (requestCode == CAMERA) {
			val allow = ContextCompat.checkSelfPermission(Application.context,
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
			Application.voice.native.cameraPermission = allow

			if (allow) {
				Application.voice.native_unmute()
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		Application.state.fullscreen = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT
		// Picture-in-picture changes also arrive here, so the pip flag is refreshed together with
		// fullscreen.
		Application.state.pip = isInPictureInPictureMode
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		handleIntent(intent)
	}

	override fun onStop() {
		super.onStop()
		Application.state.backgrounded = true
	}

	/**
	 * Only ACTION_VIEW intents with data count as deep links. The join is passed to
	 * `CoreRuntime.initialized` and not called directly. The intent is then cleared so the next
	 * `onResume` sees null and does not join the same link again.
	 */
	private fun handleIntent(intent: Intent?) {
		// Parse
		var deepLink: Uri? = null
		if (intent?.action == Intent.ACTION_VIEW) {
			deepLink = intent.data
		}

		// Nav
		if (deepLink != null) {
			CoreRuntime.initialized { Application.graph.navigation.join(deepLink.toString()) }
		}

		// Reset
		setIntent(null)
	}

	override fun onResume() {
		super.onResume()

		// Covers the intent that launched the activity. Intents that arrive later are handled in
		// `onNewIntent`.
		handleIntent(intent)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Stops the sensor callbacks registered in `registerForOrientationChanges`.
		orientationEventListener.disable()
		Log.e("Activity", "Destroyed")
	}

	companion object {
		/**
		 * Arbitrary request codes; they only need to differ from one another.
		 */
		private const val RECORD_AUDIO = 23
		private const val CAMERA = 24
		private const val NOTIFICATION = 25
	}
}
