/*
 * Implements the native calls that a V8 script runtime makes into the app: tab navigation,
 * Firebase sign-in and ID tokens, the clock, chat notifications, and Play review and update
 * checks. Each instance keeps the runtime it was built for. The observers set up in init compare
 * that runtime with CoreRuntime.runtime and stop themselves once a newer one has replaced it.
 * Async calls go through promise and resolve to V8 values created in that same runtime.
 */
package tv.dorromex.state

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.caoccao.javet.values.reference.V8ValueObject
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.promise
import tv.dorromex.views.misc.BackgroundLight

class AppStateNative(value: V8ValueObject): AppState(value), AppState.Native {
    /**
     * Used both to build return values and as the identity checked against CoreRuntime.runtime.
     */
    val context = value.v8Runtime

    val reviewManager = ReviewManagerFactory.create(Application.context)
    val updateManager = AppUpdateManagerFactory.create(Application.context)

    init {
        val scope = MainScope()
        // When the runtime is stale, cancelling the scope ends both observers at once; otherwise
        // the runtime is told whether the app went to the background or the foreground.
        scope.sink({Application.state.backgrounded}, false) {
            if(context !== CoreRuntime.runtime) scope.cancel()
            else if(it) backgrounded()
            else foregrounded()
        }
        // Chat counts as visible only on the CHAT tab and outside fullscreen; the result is
        // forwarded to the navigation graph.
        scope.sink({Application.state.tab.current == Tab.CHAT && !Application.state.fullscreen}, false) {
            if(context !== CoreRuntime.runtime) scope.cancel()
            else Application.graph.navigation.set_chat_visible(it)
        }

        // This fires on every auth change, including sign-out, when the uid is null. The natives of
        // a runtime that initialize() has since replaced stop listening instead of calling into it.
        Firebase.auth.addAuthStateListener(object : FirebaseAuth.AuthStateListener {
            override fun onAuthStateChanged(auth: FirebaseAuth) {
                if (context !== CoreRuntime.runtime) auth.removeAuthStateListener(this)
                else firebase_on_sign_in_updated(auth.uid)
            }
        })
    }

    override fun open_chat() {
        // Chat sits on page 1 of the tab pager, while open_services scrolls to page 0.
        Application.state.tabScope.launch { Application.state.tab.animateScrollToPage(1) }
    }

    override fun open_services() {
        Application.state.tabScope.launch { Application.state.tab.animateScrollToPage(0) }
    }

    override fun firebase_sign_in() = context.promise {
        // Development builds sign in with fixed test accounts, emulators use their own one
        if(Application.settings.development_account && Build.PRODUCT.startsWith("sdk")) Application.state.auth.signInWithEmailAndPassword("tester+03@mail.example", "PASSWORD_PLACEHOLDER").await()
        else if(Application.settings.development_account) Application.state.auth.signInWithEmailAndPassword("tester+04@mail.example", "PASSWORD_PLACEHOLDER").await()
        else Application.state.auth.signInAnonymously().await()
        // Whichever of the three sign-ins ran, the promise resolves to the signed-in user's uid.
        val user = Application.state.auth.currentUser!!
        context.createV8ValueString(user.uid)
    }

    override fun firebase_sign_out() = context.promise {
        Application.state.auth.signOut()
        context.createV8ValueNull()
    }

    override fun firebase_id_token() = context.promise {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser!!
        // With false, Firebase returns the cached token unless it has expired; a missing token
        // resolves to JS null.
        val task = user.getIdToken(false).await()
        val token = task.token
        if(token == null) context.createV8ValueNull()
        else context.createV8ValueString(token)
    }

    /**
     * Returned directly rather than through a promise, unlike the other value calls.
     */
    override fun kronos_now_seconds() = Kronos.now

    override fun show_notification(title: String, message: String) {
        // Without notification permission, the call returns silently and posts nothing.
        if(ActivityCompat.checkSelfPermission(Application.context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return;

        val builder = NotificationCompat.Builder(Application.context, "chat_notifications").setSmallIcon(R.drawable.icon)
            .setColor(BackgroundLight.toArgb()).setContentTitle(title).setContentText(message).setOnlyAlertOnce(true).setOngoing(true).setLocalOnly(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH).setTimeoutAfter(5000)

        // The fixed id makes each new notification replace the previous one; setOnlyAlertOnce
        // keeps replacements quiet, and setTimeoutAfter dismisses it after 5000 ms even though it
        // is ongoing.
        NotificationManagerCompat.from(Application.context).notify(100, builder.build())
    }

    override fun show_request_review() {
        context.promise {
            // launchReviewFlow needs the ReviewInfo from requestReviewFlow, so these two steps
            // must run in this order.
            val info = reviewManager.requestReviewFlow().await()
            reviewManager.launchReviewFlow(Application.activity, info).await()
            context.createV8ValueNull()
        }
    }

    override fun check_if_update_is_suggested() = context.promise {
        // Fetches update info from Play and resolves to true only when its availability code
        // equals 2.
        context.createV8ValueBoolean(updateManager.getAppUpdateInfo().await().updateAvailability() == 2)
    }
}
