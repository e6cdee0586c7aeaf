package tv.dorromex.jobs

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.dorromex.Application
import tv.dorromex.runtime.util.SharedCookieJar

/** Job 9, the extractors: a page to browse, a service behind a sign-in, a list of videos. */
@RunWith(RobolectricTestRunner::class)
class ExtractorJobsTest : AppTest() {
    @Test
    fun signInThenListThenBrowseToAVideo() {
        launch()
        until("the services") { Application.extractors.services.size == 2 }
        val members = backend.base + "/pages/members"

        // the members' page asks to sign in first; the sign-in page's console reports the result
        Application.extractors.extract(members)
        until("the sign-in page") { Application.navigation.showing_login?.login != null && "Sign In" in texts() }
        val login = Application.navigation.showing_login!!
        login.output("""{"error":"Wrong password"}""")
        until("the sign-in error") { "Wrong password" in texts() }
        login.retry()
        // what the sign-in page leaves in the WebView's cookies (the CookieManager that fetch shares)
        SharedCookieJar.webkitCookieManager.setCookie(backend.base, "member=yes")
        login.output("""{"signedIn":true}""")
        until("signed in") { Application.navigation.showing_login == null && Application.extractors.services.first { it.name == "Members" }.login?.signedIn == true }

        // now the list of the members' videos
        Application.extractors.extract(members)
        until("the members' list") { Application.navigation.showing_list?.extraction?.sections?.get(0)?.items?.map { it.name } == listOf("Sample 3") }
        Application.navigation.showing_list = null

        // a page with neither video nor list opens in the browser; a video page it reaches plays
        Application.extractors.extract(backend.base + "/pages/signed-in")
        until("the browser") { Application.navigation.showing_browse?.extraction != null && "Choose Video" in texts() }
        Application.navigation.showing_browse!!.navigated(backend.base + "/pages/members/video/3")
        until("the video from the browser") { Application.party.video?.name == "Sample 3" && Application.navigation.showing_browse == null }
        assertEquals(true, Application.party.joined)
    }
}
