package cyretra.hase.schoolol

import android.os.Looper
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

const val PRICE = "$4.99"

/** Empties the billing stand-in and offers the app's subscription at PRICE. */
fun openStore() {
    // The stub keeps offers, purchases and launched skus in its companion, so they would outlive a
    // test without this reset.
    BillingClient.reset()
    BillingClient.offers["indent_big_qurte"] = PRICE
}

/** Starts the app from its launcher activity and lets billing answer. */
fun startApp(): cranberry = Robolectric.buildActivity(cranberry::class.java).setup().get().also { idle() }

/**
 * Runs main-looper tasks due within millis; 0 runs only what is already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun shown(activity: cranberry): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragments_container)

/** Buys the subscription, then starts the app and lets the loading screen run for loadingMillis. */
fun startSubscribed(loadingMillis: Long = 3100): cranberry {
    // Recorded before the app starts, so its purchase query at launch already finds it.
    BillingClient.recordPurchase("cyretra.hase.schoolol")
    return startApp().also { idle(loadingMillis) }
}
