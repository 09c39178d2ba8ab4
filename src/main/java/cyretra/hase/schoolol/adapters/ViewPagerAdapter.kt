/*
 * Provides exactly two pages: position 0 is a FragmentList of all items, and every other position
 * is a FragmentList of liked items.
 */
package cyretra.hase.schoolol.adapters

import androidx.viewpager2.adapter.FragmentStateAdapter

import cyretra.hase.schoolol.BaseFragment
import cyretra.hase.schoolol.fragments.FragmentList

class ViewPagerAdapter(fragment: BaseFragment) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int) = FragmentList.newInstance(
            if (position == 0) FragmentList.Companion.ListType.All else FragmentList.Companion.ListType.Liked
        )


    override fun getItemCount() = 2

}
