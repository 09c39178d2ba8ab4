/*
 * Hosts a tabbed screen in which a ViewPager2 filled by ViewPagerAdapter is linked to the
 * TabLayout through TabLayoutMediator, which sets each tab's icon and text from its position.
 */
package cyretra.hase.schoolol.fragments

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import cyretra.hase.schoolol.BaseFragment
import cyretra.hase.schoolol.R
import cyretra.hase.schoolol.adapters.ViewPagerAdapter

class FragmentMenu : BaseFragment(R.layout.fragment_menu){

    override fun setListeners() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        context?.let {

            view!!.findViewById<ViewPager2>(R.id.view_pager_2).adapter = ViewPagerAdapter(this)

            TabLayoutMediator(view!!.findViewById(R.id.tab_layout), view!!.findViewById(R.id.view_pager_2)) { tab, pos ->
                tab.setIcon(when(pos){
                    0 -> R.drawable.ic_menu_0
                    else -> R.drawable.gray_like
                })

                tab.text = when(pos){
                    0 -> this.getString(R.string.s2)
                    else -> this.getString(R.string.s3)
                }

            }.attach()

        }
    }

}
