/*
 * Single activity that hosts the fragments and drives the Google Play Billing subscription flow.
 * onCreate builds the shared BillingClient and LiveData and connects. On success it loads
 * FragmentLoading if a purchased subscription of this package exists; if the back stack is then
 * still empty, it posts the subscription's SkuDetails to the LiveData and adds ExFragment. New
 * purchases arrive in onPurchasesUpdated and are acknowledged, and an OK acknowledgement also
 * loads FragmentLoading. As FragmentLoader it swaps fragments in one container with back-stack
 * entries.
 */
package cyretra.hase.schoolol

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import cyretra.hase.schoolol.fragments.FragmentDesc
import cyretra.hase.schoolol.fragments.FragmentLoading

class cranberry : AppCompatActivity(), FragmentLoader, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Static-like fields reassigned on every onCreate; reading them before the first onCreate
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var mutableLiveData : MutableLiveData<SkuDetails>
        lateinit var billingClient: BillingClient
    }

    /**
     * Forwards results only to the FragmentDesc-tagged fragment, and only while it is visible;
     * other results stop after super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentByTag(FragmentDesc.TAG)

        if (fragment != null && fragment.isVisible)
            fragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When every requested permission is granted, the grant is replayed as a RESULT_OK
        // activity result with null data under the same request code. An empty grantResults, as
        // from a cancelled request, is ignored.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            onActivityResult(requestCode, Activity.RESULT_OK, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mutableLiveData = MutableLiveData()
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()

        billingClient.startConnection(object :
            BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Every purchased subscription of this package calls loadDefaultFragment;
                    // after the first call the back stack is non-empty, so later calls add
                    // nothing.
                    billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList?.forEach {
                        if (it.packageName == packageName && it.purchaseState == Purchase.PurchaseState.PURCHASED) loadDefaultFragment()
                    }


                    // loadDefaultFragment runs pending transactions at once, so an owned
                    // subscription has already raised the count to 1 and ExFragment is skipped.
                    if (supportFragmentManager.backStackEntryCount < 1) {
                        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(
                                listOf(
                                    "indent_big_qurte"
                                )
                            ).build()) { p0, p1 ->
                            if (p0.responseCode == BillingClient.BillingResponseCode.OK && !p1.isNullOrEmpty())  {
                                // Only the first returned SkuDetails is published; an error or an
                                // empty result leaves the LiveData without a value.
                                mutableLiveData.value = p1[0]
                            }
                        }

                        // ExFragment is added without addToBackStack, so the count stays 0 and a
                        // back press goes to closeApp.
                        supportFragmentManager.beginTransaction()
                            .setReorderingAllowed(false)
                            .add(R.id.fragments_container, ExFragment())
                            .commit()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })




    }


    private fun loadDefaultFragment() {
        // The guard stops repeated calls from stacking several loading screens.
        if (supportFragmentManager.backStackEntryCount == 0)
            loadFragment(FragmentLoading())
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Every load is pushed onto the back stack; a null idContainer falls back to the main
     * container.
     */
    override fun loadFragment(fragment: BaseFragment, idContainer: Int?, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(idContainer ?: R.id.fragments_container, fragment, tag)
            .addToBackStack(null)
            .commit()
    }

    override fun undoFragment() {
        supportFragmentManager.popBackStack()
    }

    override fun clearBackStack() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Pops only while more than one entry remains; with one or zero entries it asks before
     * finishing, so back never pops the first loaded fragment.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1)
            undoFragment()
        else
            closeApp()
    }

    private fun closeApp() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.s4))
            .setPositiveButton(getString(R.string.s6)) { _, _-> finish() }
            .setNegativeButton(getString(R.string.s8), null)
            .create().show()
    }

    /**
     * Acknowledges only successful updates whose purchases belong to this package and are fully
     * purchased, so pending ones are skipped. The outcome returns through this listener in
     * onAcknowledgePurchaseResponse.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()
        ) {
            purchases.forEach {
                if (it.packageName == applicationContext.packageName && it.purchaseState == Purchase.PurchaseState.PURCHASED)
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build(), this)
            }
        }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // A successful acknowledgement follows the same path as an owned subscription found at
        // startup.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) loadDefaultFragment()
    }


}
