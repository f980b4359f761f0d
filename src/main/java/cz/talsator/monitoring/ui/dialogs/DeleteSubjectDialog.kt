/*
 * Asks the user to confirm deleting a subject and, on yes, passes that subject to a view model
 * picked by the type of the hosting activity. The subject is kept in the fragment arguments, since
 * the framework rebuilds fragments through the no-argument constructor and only the arguments
 * survive that.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.subjects.SubjectsActivity
import cz.talsator.monitoring.ui.subjects.SubjectsVM
import app.main.MonitoringViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class DeleteSubjectDialog() : BaseDialogFragment() {

    private val subjectsVm: SubjectsVM by sharedViewModel()
    private val mainVm: MonitoringViewModel by sharedViewModel()

    /**
     * bundleOf throws unless Subject is Parcelable or Serializable.
     */
    constructor(subject: Subject) : this() {
        arguments = bundleOf(
            "subject" to subject
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // An empty Subject is used when the argument is absent.
        val subject: Subject = getArgumentOr("subject", Subject())
        return CustomDialogBuilder(requireContext())
            .setTitle(R.string.warning_title)
            .setMessage(getString(R.string.delete_subject_clone))
            .setPositiveButton(R.string.yes_button_title) {
                // Any other host activity gets no view model call.
                when (activity) {
                    is MainActivity -> {
                        mainVm.onSubjectSelected(subject)
                    }
                    is SubjectsActivity -> {
                        subjectsVm.deleteSubject(subject)
                    }
                }
            }
            .setNegativeButton(R.string.no_button_title)
            .create()
    }
}
