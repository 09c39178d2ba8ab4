/*
 * Shows one Item's title, description and image pager, and runs a two-step download button. The
 * Item passed to newInstance is posted into a ViewModel scoped to this fragment, and its observer
 * fills the views and stores the Item back. The first tap goes through the storage permission
 * check. Once that passes, open() waits two seconds, restores the button and rewires it so the
 * next tap calls ModeExporter.saveAndOpen with the Item's joff2. onActivityResult with this
 * fragment's request code and RESULT_OK also starts open().
 */
package cyretra.hase.schoolol.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import cyretra.hase.schoolol.BaseFragment
import cyretra.hase.schoolol.FragmentDescVM
import cyretra.hase.schoolol.R
import cyretra.hase.schoolol.adapters.ImageAdapter
import cyretra.hase.schoolol.models.Item
import cyretra.hase.schoolol.ModeExporter
import java.util.Timer
import java.util.TimerTask

class FragmentDesc : BaseFragment(R.layout.fragment_desc) {

    companion object {

        const val TAG = "FRAGMENT_DESC"
        /**
         * onActivityResult calls open() only for this request code, and isStoragePermissionGranted
         * requests permissions with it.
         */
        const val REQUEST_PERMISSION = 1

        /**
         * The Item is kept only in a field, not in the fragment's arguments, so a fragment built
         * through the no-argument constructor starts with item null and onActivityCreated posts
         * nothing.
         */
        fun newInstance(item: Item): FragmentDesc =
            FragmentDesc().apply {
                this.item = item
            }

    }

    /**
     * Set by newInstance and again by the ViewModel observer; the second-tap listener in open()
     * reads it with !! and throws if it is still null.
     */
    internal var item: Item? = null

    private lateinit var viewModel: FragmentDescVM

    override fun setListeners() {

        // On the first tap the button is grayed and made unclickable only if permissions are
        // already granted; otherwise the tap just triggers the permission request and the button
        // stays as it was.
        view!!.findViewById<Button>(R.id.b_download).setOnClickListener { view ->
            activity?.let {
                if (isStoragePermissionGranted(it)) {
                    open()
                    view.isClickable = false
                    view.setBackgroundResource(R.drawable.button_gray)
                }
            }

        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built from this fragment's own viewModelStore, so the ViewModel is not shared with the
        // activity or with other fragments.
        this.viewModel = ViewModelProvider(viewModelStore, ViewModelProvider.NewInstanceFactory())
            .get(FragmentDescVM::class.java)
        this.viewModel.item.observe(this, Observer {
            // Only the "&#39;" entity is turned back into an apostrophe; any other HTML entities
            // are shown as-is.
            view!!.findViewById<TextView>(R.id.tv_title).text = it.joft3.replace("&#39;", "'")
            view!!.findViewById<TextView>(R.id.tv_desc).text = it.jofd4.replace("&#39;", "'")

            this.item = it

            // The pager gets a one-page ImageAdapter built from jofi1 alone.
            view!!.findViewById<ViewPager2>(R.id.view_pager_2).adapter =
                ImageAdapter(this, listOf(it.jofi1))
        })

        // postValue hands the Item to the main thread later, so the observer fills the views after
        // this method has returned.
        this.item?.let {
            this.viewModel.item.postValue(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PERMISSION &&
            resultCode == Activity.RESULT_OK
        ) {
            this.open()
        }
    }

    private fun open() {
        // The TimerTask runs on a background thread two seconds later and hands its body to the
        // main thread, where views may be touched; view!! throws if the fragment's view is gone by then.
        // The timer is cancelled once its one task runs, so its thread ends.
        Timer().let { timer -> timer.schedule(object : TimerTask() {
            override fun run() { timer.cancel(); activity?.runOnUiThread {
                view!!.findViewById<Button>(R.id.b_download).text = getString(R.string.s1)
                view!!.findViewById<Button>(R.id.b_download)
                    .setBackgroundResource(R.drawable.button_background)
                view!!.findViewById<Button>(R.id.b_download).isClickable = true
                // Replaces the first-tap listener, so from here on each tap exports instead of
                // checking permissions again.
                view!!.findViewById<Button>(R.id.b_download).setOnClickListener {
                    activity?.let {
                        ModeExporter.saveAndOpen(it, item!!.joff2)
                    }
                }
            } }
        }, 2000) }
    }

    private fun isStoragePermissionGranted(context: Activity): Boolean {
        // Runtime checks apply only from API 23 (M); below that the method returns true at once.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                // Requests both permissions together and returns false, so the caller does nothing;
                // a grant reaches open() through onActivityResult.
                ActivityCompat.requestPermissions(
                     context,
                     arrayOf(
                         Manifest.permission.WRITE_EXTERNAL_STORAGE,
                         Manifest.permission.READ_EXTERNAL_STORAGE
                     ), REQUEST_PERMISSION
                )

                false
            } else if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    context,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), REQUEST_PERMISSION
                )

                false
            } else {
                true
            }
        } else {
            true
        }
    }
}
