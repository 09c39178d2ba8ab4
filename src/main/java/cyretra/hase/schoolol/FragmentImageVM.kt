/*
 * Keeps an observable image string in a ViewModel across configuration changes.
 */
package cyretra.hase.schoolol

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FragmentImageVM : ViewModel() {

    val image: MutableLiveData<String> = MutableLiveData()

}
