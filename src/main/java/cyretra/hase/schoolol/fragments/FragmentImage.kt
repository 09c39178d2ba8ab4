/*
 * Shows one image loaded from the app's assets under the batten/ folder. The file name from
 * newInstance is posted into a fragment-scoped ViewModel. Its observer opens that asset, decodes
 * it into a Drawable and sets it on the ImageView.
 */
package cyretra.hase.schoolol.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cyretra.hase.schoolol.BaseFragment
import cyretra.hase.schoolol.FragmentImageVM
import cyretra.hase.schoolol.R

class FragmentImage : BaseFragment(R.layout.item_image) {

    companion object {
        fun newInstance(image: String): FragmentImage =
            FragmentImage().apply {
                this.image = image
            }
    }

    private var image: String? = null

    override fun setListeners() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ViewModelProvider(viewModelStore, ViewModelProvider.NewInstanceFactory())
            .get(FragmentImageVM::class.java)
            .apply {
                this.image.observe(this@FragmentImage, Observer {
                    // The observer writes the value back into the field, so both the asset path
                    // and the stream's source name use the latest posted name.
                    this@FragmentImage.image = it
                    try {
                        // A missing asset makes open throw; the exception is caught below and only
                        // logged, so the ImageView keeps whatever it showed before.
                        view!!.findViewById<ImageView>(R.id.iv_image).setImageDrawable(
                            context?.assets?.open("batten/${this@FragmentImage.image}").use {
                                Drawable.createFromStream(it, this@FragmentImage.image)
                            }
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
                this@FragmentImage.image?.let {
                    this.image.postValue(it)
                }
            }

    }

}
