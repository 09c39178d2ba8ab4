/*
 * Starts every test on the menu of a subscribed app and checks its two tabs, the All and Liked
 * lists, liking, the item screen, downloading an item's file and the exit prompt on back.
 * Placeholder images are told apart by the colour of their centre pixel. Row helpers read views by
 * adapter position, so they need the rows laid out, and each click is followed by idle so posted
 * work runs before the next assertion.
 */
package cyretra.hase.schoolol

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import cyretra.hase.schoolol.fragments.FragmentDesc
import cyretra.hase.schoolol.fragments.FragmentMenu
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SubscriberTest {

    private lateinit var activity: cranberry

    @Before
    fun reachMenu() {
        // The store must be reset before startSubscribed records its purchase; in the other order
        // the reset would erase it.
        openStore()
        activity = startSubscribed()
    }

    private fun tabs() = activity.findViewById<TabLayout>(R.id.tab_layout)

    /** The list on the selected tab. */
    private fun rows(): RecyclerView = shown(activity)!!.childFragmentManager.fragments.single { it.isResumed }
        .requireView().findViewById(R.id.recycler_view)

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and !! then
     * fails the test.
     */
    private fun row(index: Int) = rows().findViewHolderForAdapterPosition(index)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The colour in the middle of a placeholder image, which tells the placeholders apart. */
    private fun colour(drawable: Drawable) = (drawable as BitmapDrawable).bitmap.run { getPixel(width / 2, height / 2) }

    private fun colour(id: Int) = colour(activity.getDrawable(id)!!)

    /**
     * The heart is compared with the like and unlike drawables by centre colour.
     */
    private fun heart(index: Int) = colour(row(index).findViewById<ImageButton>(R.id.b_like).drawable)

    private fun titles() = (0 until rows().adapter!!.itemCount).map { text(row(it), R.id.tv_title) }

    private fun like(index: Int) {
        row(index).findViewById<ImageButton>(R.id.b_like).performClick()
        idle()
    }

    /** Taps a row of the All list and returns the item screen's view. */
    private fun open(index: Int): View {
        row(index).performClick()
        idle()
        // The item screen is found by FragmentDesc.TAG, not by the container, so the lookup works
        // while it is shown over the menu.
        return activity.supportFragmentManager.findFragmentByTag(FragmentDesc.TAG)!!.requireView()
    }

    private fun select(tab: Int) {
        tabs().getTabAt(tab)!!.select()
        idle()
    }

    @Test
    fun menuShowsTwoTabs() {
        assertEquals(listOf("All", "Liked"), (0..1).map { tabs().getTabAt(it)!!.text.toString() })
        assertEquals(listOf(colour(R.drawable.ic_menu_0), colour(R.drawable.gray_like)),
            (0..1).map { colour(tabs().getTabAt(it)!!.icon!!) })
        // The All tab starts selected and lists 3 items.
        assertEquals(3, rows().adapter!!.itemCount)
    }

    @Test
    fun allListShowsEveryItem() {
        assertEquals(listOf("Fractions", "How plants grow", "Poems"), titles())
        assertEquals("Adding and comparing simple fractions.", text(row(0), R.id.tv_desc))
        // Row 1's description is shown cut short, ending in four dots, while rows 0 and 2 show
        // theirs whole.
        assertEquals("Seeds, roots, leaves and light: a worksheet on how....", text(row(1), R.id.tv_desc))
        assertEquals("A poet's words, read aloud.", text(row(2), R.id.tv_desc))
        assertNotNull(row(2).findViewById<ImageView>(R.id.iv_image).drawable)
        assertEquals(colour(R.drawable.unlike), heart(0))
    }

    @Test
    fun likeSavesAndLikedTabShowsOnlyLiked() {
        // Trace: like "How plants grow"; the Liked tab lists only it; tapping its heart there
        // unlikes it and empties the list; back on All its heart is unliked; liking "Poems" makes
        // it the only liked item.
        like(1)
        assertEquals(colour(R.drawable.like), heart(1))
        select(1)
        assertEquals(listOf("How plants grow"), titles())
        like(0)
        assertEquals(emptyList<String>(), titles())
        select(0)
        assertEquals(colour(R.drawable.unlike), heart(1))
        like(2)
        select(1)
        assertEquals(listOf("Poems"), titles())
    }

    @Test
    fun rowOpensItemScreen() {
        val view = open(2)
        assertEquals("Poems", text(view, R.id.tv_title))
        assertEquals("A poet's words, read aloud.", text(view, R.id.tv_desc))
        val pager = activity.supportFragmentManager.findFragmentByTag(FragmentDesc.TAG)!!.childFragmentManager
        // The item screen's child fragment manager holds a single page whose view is the
        // ImageView; its centre colour is checked against a fixed value.
        assertEquals(0xFF8E24AA.toInt(), colour((pager.fragments.single().requireView() as ImageView).drawable))
    }

    @Test
    fun downloadWithoutPermissionOnlyAsksForIt() {
        val button = open(2).findViewById<Button>(R.id.b_download)
        button.performClick()
        // Both permissions are requested, write first then read.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Waits real time, then runs queued main-looper work; the button is still clickable and
        // reads "Download", so nothing was started.
        Thread.sleep(2500)
        idle()
        assertEquals("Download", button.text.toString())
        assertTrue(button.isClickable)
    }

    @Test
    fun downloadSavesAndOpensItemFile() {
        // Granting both permissions first lets the click start the download.
        shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val button = open(2).findViewById<Button>(R.id.b_download)
        button.performClick()
        // While downloading the button cannot be clicked and turns to the button_gray background.
        assertFalse(button.isClickable)
        assertEquals(colour(R.drawable.button_gray), colour(button.background))
        Thread.sleep(2500)
        idle()
        assertEquals(activity.getString(R.string.s1), button.text.toString())
        // The second click copies the asset into Download and starts ACTION_VIEW on it, the
        // effects ModeExporter.saveAndOpen produces.
        button.performClick()
        val saved = File(Environment.getExternalStorageDirectory(), "Download/poems.txt").readBytes()
        assertArrayEquals(activity.assets.open("poems.txt").readBytes(), saved)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the intent's content URI yields the saved bytes, so the provider serves
        // that file and grants read access.
        assertArrayEquals(saved, activity.contentResolver.openInputStream(intent.data!!)!!.readBytes())
    }

    @Test
    fun backReturnsToMenuThenAsksBeforeExit() {
        open(0)
        // Back from the item screen returns to the menu without a prompt.
        activity.onBackPressed()
        idle()
        assertTrue(shown(activity) is FragmentMenu)
        // Back on the menu shows an AlertDialog with message s4 rather than finishing.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.s4), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button closes the prompt and keeps the activity open; the positive one then
        // finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing || activity.isFinishing)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
