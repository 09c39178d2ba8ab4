/*
 * Lists either all models or only liked ones, as chosen by the ListType given to newInstance.
 * onActivityCreated posts that type into a fragment-scoped ViewModel. On each delivery, the
 * observer set in onResume builds a new ListAdapter, fills it from ModelRepo and sets it with a
 * linear layout on the RecyclerView. viewModel is lateinit and must be set in onActivityCreated
 * before onResume touches it.
 */
package cyretra.hase.schoolol.fragments

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyretra.hase.schoolol.BaseFragment
import cyretra.hase.schoolol.FragmentListVM
import cyretra.hase.schoolol.ModelRepo
import cyretra.hase.schoolol.R
import cyretra.hase.schoolol.adapters.ListAdapter

class FragmentList : BaseFragment(R.layout.fragment_list) {
    
    companion object {
        
        enum class ListType {
            All, Liked
        }

        fun newInstance(listType: ListType): FragmentList =
            FragmentList().apply {
                this.type = listType
            }


    }
    
    private var adapter: ListAdapter? = null
    /**
     * Held only in a field, so a fragment built without newInstance leaves it null; nothing is
     * posted and the list is never filled.
     */
    private var type: ListType? = null

    private lateinit var viewModel: FragmentListVM
    
    override fun setListeners() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.viewModel = ViewModelProvider(viewModelStore, ViewModelProvider.NewInstanceFactory())
            .get(FragmentListVM::class.java)
        
        this.type?.let {
            this.viewModel.type.postValue(it)
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-registered in every onResume in place of the last observer; the new one gets the
        // current type, rebuilds the adapter and reloads the list, which refreshes liked state on
        // return.
        viewModel.type.removeObservers(this)
        viewModel.type.observe(this, Observer { type ->
            context?.let {
                this.adapter = ListAdapter(it, fragmentLoader, type)
                viewModel.adapter.postValue(this.adapter)
                // ListType.All reads ModelRepo.getAllList, and Liked, the only other value, reads
                // getOnlyLiked.
                val list =
                    if (this.adapter?.type == ListType.All) ModelRepo.getAllList(it)
                    else ModelRepo.getOnlyLiked(it)
                this.adapter?.setList(list)
                view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = this.adapter
                view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                    LinearLayoutManager(it)
            }
        })

    }

}
