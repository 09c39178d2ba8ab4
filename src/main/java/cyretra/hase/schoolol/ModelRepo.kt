/*
 * Loads items from a bundled JSON asset and keeps a liked flag for each item in a private
 * SharedPreferences file keyed by getId.
 */
package cyretra.hase.schoolol

import android.content.Context

import com.google.gson.Gson

import cyretra.hase.schoolol.models.FileModel
import cyretra.hase.schoolol.models.Item

object ModelRepo {
    private const val file_name = "liked_items"

    fun setLiked(id: String, context: Context, isLiked: Boolean) {
        val sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE)
        // apply() writes to disk asynchronously, but isLiked sees the new value immediately.
        sp.edit().putBoolean(id, isLiked).apply()
    }

    fun isLiked(id: String, context: Context): Boolean {
        val sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE)
        return sp.getBoolean(id, false)
    }

    fun getAllList(context: Context): List<Item> {
        val inputStream = context.assets?.open("adjuvant.json")
        val gson = Gson()
        val rd = inputStream?.bufferedReader()
        // Parses the whole asset on every call, and use closes the reader afterwards.
        return rd.use { gson.fromJson(it, FileModel::class.java) }.jof_list
    }

    fun getOnlyLiked(context: Context): List<Item> {
        return getAllList(context).filter { isLiked(getId(it), context) }
    }

    fun getId(item: Item): String {
        // An item keeps its liked flag only while its hashCode stays the same.
        return item.hashCode().toString()
    }

}
