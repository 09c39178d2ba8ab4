/*
 * Shows Item rows in a RecyclerView, each with a title, a shortened description, an image from
 * assets and a like button. setList replaces the whole backing list and redraws everything.
 * onBindViewHolder reads the like state from ModelRepo by the item's id and writes the toggled
 * state back on click. Tapping a row asks the optional fragmentLoader to open FragmentDesc for
 * that item, and does nothing when the loader is null. With the All type a like toggle only
 * redraws the row; with any other type the row is dropped from the list.
 */
package cyretra.hase.schoolol.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyretra.hase.schoolol.FragmentLoader
import cyretra.hase.schoolol.ModelRepo
import cyretra.hase.schoolol.R
import cyretra.hase.schoolol.fragments.FragmentDesc
import cyretra.hase.schoolol.fragments.FragmentList
import cyretra.hase.schoolol.models.Item

class ListAdapter(private val context: Context, private val fragmentLoader: FragmentLoader?, val type: FragmentList.Companion.ListType) :
    RecyclerView.Adapter<ListAdapter.Holder>() {
    /**
     * Clears and refills the same list instance, so the adapter keeps its own copy of newList's
     * elements; a full notifyDataSetChanged is used because no per-row diff is computed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setList(newList: List<Item>) {
        list.clear()
        list.addAll(newList)
        notifyDataSetChanged()
    }

    private val list = arrayListOf<Item>()
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_of_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        val context = this.context

        holder.itemView.run {

            findViewById<TextView>(R.id.tv_title).text = item.joft3

            // A 60-char description shows as its first 50 chars plus "....", 54 chars in all;
            // &#39; is turned back into an apostrophe in both branches.
            val shortenedDesc = if (item.jofd4.length > 50)
                item.jofd4.replace("&#39;", "'").take(50) + "...."
            else
                item.jofd4.replace("&#39;", "'")
            findViewById<TextView>(R.id.tv_desc).text = shortenedDesc


            val id = ModelRepo.getId(item)
            val isLiked = ModelRepo.isLiked(id, context)
            val likeImage = if (isLiked) R.drawable.like else R.drawable.unlike
            findViewById<ImageButton>(R.id.b_like).setImageResource(likeImage)

            // Opens the image by file name under assets/batten; a missing or unreadable file is
            // only logged, and the ImageView keeps whatever it showed before.
            try {
                val ims = context.assets.open("batten/${item.jofi1}")
                ims.use { Drawable.createFromStream(it, item.jofi1) }.apply {
                    findViewById<ImageView>(R.id.iv_image).setImageDrawable(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            setOnClickListener { fragmentLoader?.loadFragment(FragmentDesc.newInstance(item), null, FragmentDesc.TAG) }

            findViewById<ImageButton>(R.id.b_like).setOnClickListener {
                // isLiked was captured at bind time, so the click stores its opposite.
                ModelRepo.setLiked(id, context, !isLiked)
                // Rebinding the row rereads the new like state from ModelRepo and swaps the icon.
                if (type == FragmentList.Companion.ListType.All) notifyItemChanged(position)
                else {
                    // Earlier removals shift items, so the bound position may be stale
                    val index = list.indexOf(item)
                    list.remove(item)
                    if (index >= 0) notifyItemRemoved(index)
                }
            }
        }
    }

    override fun getItemCount() = list.count()
}
