/*
 * Base for screens that inflate a single layout resource and reach their host activity through
 * FragmentLoader. Once the activity is created, the loader is bound and then the subclass wires
 * its listeners in setListeners.
 */
package cyretra.hase.schoolol

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * layoutId is the layout resource each subclass inflates as its whole view.
 */
abstract class BaseFragment(private val layoutId: Int) : Fragment() {

    /**
     * Null until onActivityCreated binds it.
     */
    protected var fragmentLoader: FragmentLoader? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Creates the instance by reflection, so the class needs a public no-argument constructor.
     */
    fun <K : BaseFragment> newInstance(clazz: Class<K>): K {
        return clazz.newInstance()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This cast throws if the host activity does not implement FragmentLoader.
        fragmentLoader = activity as FragmentLoader
        setListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    abstract fun setListeners()

    protected fun showError(error: String) {
          AlertDialog.Builder(context).setMessage(error).setNeutralButton("ok") { di, _ -> di.dismiss() }.show()
    }

    companion object

}
