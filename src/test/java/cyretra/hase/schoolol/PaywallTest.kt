/*
 * Runs the app under Robolectric against BillingClient's in-process store and checks the paywall
 * path: an unsubscribed start shows ExFragment with the price, its links start ACTION_VIEW
 * intents, and subscribing records the launched sku while a recorded purchase leads through
 * FragmentLoading to FragmentMenu. The main looper is paused, so billing callbacks and the loading
 * timer advance only when a test calls idle.
 */
package cyretra.hase.schoolol

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ProgressBar
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import cyretra.hase.schoolol.fragments.FragmentLoading
import cyretra.hase.schoolol.fragments.FragmentMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaywallTest {

    /**
     * The store lives in companion-object fields that outlast each test, so it is emptied and
     * restocked before every one.
     */
    @Before
    fun store() = openStore()

    /**
     * Each call pops one intent from the shadow's queue, so calls must follow the order of the
     * clicks.
     */
    private fun opened(activity: cranberry) = shadowOf(activity).nextStartedActivity.let {
        assertEquals(Intent.ACTION_VIEW, it.action)
        it.dataString
    }

    @Test
    fun startWithoutSubscriptionShowsPaywallWithPrice() {
        val shown = shown(startApp())
        assertTrue(shown is ExFragment)
        assertTrue(shown!!.requireView().findViewById<TextView>(R.id.oloTexto).text.contains(PRICE))
    }

    @Test
    fun paywallShowsTermsAndOpensItsLinks() {
        val activity = startApp()
        val view = shown(activity)!!.requireView()
        val text = view.findViewById<TextView>(R.id.oloTexto).text as Spanned
        // Splitting yields one more piece than there are matches: "a$4.99b$4.99c$4.99d" gives 4
        // pieces, so the price appears exactly 3 times.
        assertEquals(3, text.split(PRICE).size - 1)
        // single() fails if the text holds more than one clickable span; the policy and terms
        // links are separate views.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertTrue(text.substring(text.getSpanStart(link), text.getSpanEnd(link)).startsWith("https://support.google.com"))
        link.onClick(view)
        assertEquals("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US", opened(activity))
        view.findViewById<TextView>(R.id.poltlt).performClick()
        assertEquals("https://docs.example/policy", opened(activity))
        view.findViewById<TextView>(R.id.terclc).performClick()
        assertEquals("https://docs.example/terms", opened(activity))
        assertEquals("raw/background", activity.resources.getResourceName(2131623936).substringAfter(':'))
    }

    @Test
    fun subscribeBeforeDetailsShowsError() {
        // With no offers, querySkuDetailsAsync answers with an empty list, so no details exist
        // when subscribe is tapped.
        BillingClient.offers.clear()
        val activity = startApp()
        shown(activity)!!.requireView().findViewById<TextView>(R.id.teStart).performClick()
        assertEquals("Error.", ShadowToast.getTextOfLatestToast())
        assertTrue(BillingClient.launchedSkus.isEmpty())
    }

    @Test
    fun subscribeLaunchesFlowAndPurchaseLeadsToMenu() {
        val activity = startApp()
        shown(activity)!!.requireView().findViewById<TextView>(R.id.teStart).performClick()
        idle()
        assertEquals(listOf("indent_big_qurte"), BillingClient.launchedSkus)
        // Launching the flow pays nothing, so the paywall stays until a purchase is recorded.
        assertTrue(shown(activity) is ExFragment)
        // recordPurchase posts onPurchasesUpdated to the connected client; the next idle delivers
        // it.
        BillingClient.recordPurchase(activity.packageName)
        idle()
        assertTrue(shown(activity) is FragmentLoading)
        idle(3100)
        assertTrue(shown(activity) is FragmentMenu)
    }

    @Test
    fun subscriberStartsOnLoadingThenMenu() {
        val activity = startSubscribed(0)
        assertTrue(shown(activity) is FragmentLoading)
        // The paywall is never added, not merely hidden.
        assertTrue(activity.supportFragmentManager.fragments.none { it is ExFragment })
        idle(3100)
        assertTrue(shown(activity) is FragmentMenu)
    }

    @Test
    fun loadingFillsBarThenLeavesMenuAlone() {
        val activity = startSubscribed(0)
        val bar = shown(activity)!!.requireView().findViewById<ProgressBar>(R.id.pb)
        idle(1500)
        val half = bar.progress
        idle(1400)
        // Progress between 30 and 70 at 1500 ms and above 90 at 2900 ms shows the bar fills over
        // about three seconds.
        assertTrue(half in 30..70 && bar.progress > 90)
        idle(200)
        // Moving from loading to menu leaves exactly one back-stack entry.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        assertTrue(shown(activity) is FragmentMenu)
    }

    @Test
    fun rotationDuringLoadingStillReachesMenu() {
        BillingClient.recordPurchase("cyretra.hase.schoolol")
        // Built by hand to keep the controller for recreate; the purchase is recorded first so the
        // start finds it.
        val controller = Robolectric.buildActivity(cranberry::class.java).setup()
        idle(1500)
        controller.recreate()
        idle(3100)
        assertTrue(shown(controller.get()) is FragmentMenu)
    }
}
