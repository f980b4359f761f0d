/*
 * End-to-end tests of Settings → Subjects driven through views and the backend's log of writes.
 * The first test adds a child with a built-in avatar and a second child with a gallery photo, then
 * renames the first and deletes the second, checking each step by the row count, the rows and the
 * matching POST, PUT and DELETE entries. The second test checks that a nameless child, or a custom
 * avatar without a photo, is refused with an ErrorDialog and that nothing is posted. The helpers
 * fill and save whatever child form is open and read rows by the name they show.
 */
package cz.talsator.monitoring.ui.subjects

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.model.PickerSource
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.dialogs.DeleteSubjectDialog
import cz.talsator.monitoring.ui.dialogs.ErrorDialog
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.main.NewAccount
import cz.talsator.monitoring.ui.main.rows
import cz.talsator.monitoring.ui.main.waitFor
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Settings → Subjects (SubjectsActivity → SubjectsFragment / SubjectFragment), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SubjectsJobTest : BackendJob() {
    /** SubjectsActivity as Settings → Subjects opens it. */
    private fun subjects() = start(SubjectsActivity::class.java)

    /**
     * If the count view is not there yet, the null text becomes the string "null", so comparisons
     * with "Children: n" stay false instead of throwing.
     */
    private fun Activity.count() = findViewById<TextView>(R.id.subjects_count)?.text.toString()

    /**
     * Unlike a nullable lookup, first throws when no row shows the name, which is why callers wrap
     * it in runCatching while rows may still be loading.
     */
    private fun Activity.item(name: String): View = findViewById<RecyclerView>(R.id.subject_list)!!.let { list ->
        list.rows().first { it.findViewById<TextView>(R.id.subject_name)!!.text == name }
    }

    /** Fills the child form that is open and saves it. */
    private fun Activity.save(name: String, avatar: AvatarType) {
        // The form must be laid out before its fields are looked up.
        idle()
        findViewById<EditText>(R.id.input_subject_name)!!.setText(name)
        // The avatar page index equals the enum's ordinal, and false jumps straight to that page
        // without animation.
        findViewById<ViewPager2>(R.id.avatars)!!.setCurrentItem(avatar.ordinal, false)
        tap(findViewById<View>(R.id.save)!!)
        idle()
    }

    /**
     * Entries begin with method and path, so the prefix decides which calls match.
     */
    private fun posted(prefix: String) = backend.received.filter { it.startsWith(prefix) }

    @Test
    fun aParentAddsAChildAnotherWithAPhotoEditsOneAndDeletesOne() {
        val account = NewAccount()
        val activity = subjects()
        // A new account starts with no children.
        waitFor { activity.count() == "Children: 0" }

        // A child with a name and an avatar.
        tap(activity.findViewById<View>(R.id.add_subject)!!)
        activity.save("Anna", AvatarType.DEFAULT_2)
        // The trailing space after "subjects" ends the path, so only the create call itself
        // matches, with the name in its body.
        waitFor { posted("POST v1/groups/${account.groupId}/subjects ").any { it.contains("\"Anna\"") } }

        // A child with its own photo from the gallery: the photo is uploaded for the new child.
        waitFor { activity.findViewById<View>(R.id.add_subject) != null }
        tap(activity.findViewById<View>(R.id.add_subject)!!)
        // The gallery choice goes straight to the view model instead of through a menu, and it is
        // expected to start an activity for a result.
        activity.getViewModel<SubjectsVM>().onImagePickerOption(PickerSource.GALLERY)
        idle()
        // 64 bytes holding the values 0 to 63 are written to the cache dir as the picked image.
        val photo = File(activity.cacheDir, "ben.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // This answers that very request with RESULT_OK and the file's Uri, as a gallery would.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo)))
        activity.save("Ben", AvatarType.CUSTOMIZABLE)
        // Exactly one upload, made for Ben, the only child with a photo.
        waitFor { posted("POST v1/images/").size == 1 }

        // Back on the list: both children; Anna is renamed.
        val list = subjects()
        // Waiting on both the count and Ben's row ensures the rows are bound before taps are aimed
        // at them.
        waitFor { list.count() == "Children: 2" && runCatching { list.item("Ben") }.isSuccess }
        tap(list.item("Anna").findViewById<View>(R.id.edit)!!)
        list.save("Annie", AvatarType.DEFAULT_2)
        waitFor { posted("PUT v1/subjects/").any { it.contains("\"Annie\"") } }

        // Delete, after the dialog: Ben is gone.
        waitFor { runCatching { list.item("Ben") }.isSuccess }
        tap(list.item("Ben").findViewById<View>(R.id.delete)!!)
        idle()
        // single() also asserts that only one delete dialog is open.
        val dialog = list.supportFragmentManager.fragments.filterIsInstance<DeleteSubjectDialog>().single()
        tap(dialog.dialog!!.findViewById<View>(R.id.btn_positive)!!)
        waitFor { list.count() == "Children: 1" }
        // Exactly one DELETE, for Ben.
        assertEquals(1, posted("DELETE v1/subjects/").size)
    }

    @Test
    fun aChildNeedsANameAndACustomAvatarNeedsAPhoto() {
        val account = NewAccount()
        val activity = subjects()
        waitFor { activity.count() == "Children: 0" }
        tap(activity.findViewById<View>(R.id.add_subject)!!)

        // This reads the refused message's resource id and dismisses the dialog, so the next
        // single() finds only the next ErrorDialog.
        fun refusal(): Int {
            val shown = activity.supportFragmentManager.fragments.filterIsInstance<ErrorDialog>().single()
            return shown.requireArguments().getInt("message_res").also { shown.dismiss(); idle() }
        }
        activity.save("", AvatarType.DEFAULT_1)
        assertEquals(R.string.child_missing_name, refusal())
        // CUSTOMIZABLE with no photo picked in this form.
        activity.save("Cyril", AvatarType.CUSTOMIZABLE)
        assertEquals(R.string.child_missing_custom_data, refusal())
        // Neither refusal reached the backend: no POST under the group's path was made.
        assertTrue(posted("POST v1/groups/${account.groupId}/").isEmpty())
    }
}
