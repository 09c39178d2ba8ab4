/*
 * Holds an observable Item in a ViewModel, so it survives configuration changes.
 */
package cyretra.hase.schoolol

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cyretra.hase.schoolol.models.Item

class FragmentDescVM : ViewModel() {

    val item: MutableLiveData<Item> = MutableLiveData()

}
