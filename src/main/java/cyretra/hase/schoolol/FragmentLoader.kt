/*
 * Contract the host activity must implement, since BaseFragment casts the activity to it.
 */
package cyretra.hase.schoolol

interface FragmentLoader {

    fun loadFragment(fragment: BaseFragment, idContainer: Int? = null, tag: String = "")
    fun clearBackStack()
    fun undoFragment()

}
