package pl.prinovia.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun withNoVersionServerTheHomeUrlLoads() {
        server.shutdown()
        val activity = start()
        val webView = shadowOf(activity.binding.webView)
        waitFor("the home URL") { webView.lastLoadedUrl != null }
        assertEquals("https://home.example/", webView.lastLoadedUrl)
    }
}
