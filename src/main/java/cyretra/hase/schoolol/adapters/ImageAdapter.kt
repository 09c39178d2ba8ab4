/*
 * Feeds a ViewPager2 one FragmentImage page per string in listImage, in list order, passing that
 * string to the page's factory.
 */
package cyretra.hase.schoolol.adapters

import androidx.viewpager2.adapter.FragmentStateAdapter

import cyretra.hase.schoolol.BaseFragment
import cyretra.hase.schoolol.fragments.FragmentImage

class ImageAdapter(fragment: BaseFragment, private val listImage: List<String>) : FragmentStateAdapter(fragment){
    override fun getItemCount() = listImage.count()

    override fun createFragment(position: Int) = FragmentImage.newInstance(listImage[position])

}
