/*
 * Retains a list adapter and a list type as observable values, so a list screen can restore both
 * after it is recreated.
 */
package cyretra.hase.schoolol

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cyretra.hase.schoolol.adapters.ListAdapter
import cyretra.hase.schoolol.fragments.FragmentList

class FragmentListVM : ViewModel() {

    var adapter: MutableLiveData<ListAdapter> = MutableLiveData()
    var type: MutableLiveData<FragmentList.Companion.ListType> = MutableLiveData()

}
