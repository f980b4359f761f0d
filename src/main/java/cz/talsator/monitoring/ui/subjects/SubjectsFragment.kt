/*
 * Lists the user's subjects and starts monitoring one of them in the mode passed in the fragment
 * arguments. It observes two streams of the activity-scoped SubjectsVM. The subjects state drives
 * the loading overlay, the list and the error dialogs. The select-monitor state drives the overlay
 * and either opens MasterActivity or SlaveActivity or shows a dialog or toast. SubjectAdapter row
 * callbacks send edits to SubjectFragment, deletions to a confirmation dialog, and selections back
 * to the view model through selectSubject.
 */
package cz.talsator.monitoring.ui.subjects

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.SubjectWithState
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showToast
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.dialogs.CallToMonitorDialog
import cz.talsator.monitoring.ui.dialogs.DeleteSubjectDialog
import cz.talsator.monitoring.ui.dialogs.KickSlaveDialog
import cz.talsator.monitoring.ui.monitoring.master.MasterActivity
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivity
import cz.talsator.monitoring.ui.subjects.SubjectsVM.SelectMonitorSubjectState
import cz.talsator.monitoring.ui.subjects.SubjectsVM.SubjectsState
import app.model.MonitorMode
import app.monitoring.mapping.toSubject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import viewbinding.SubjectsFragmentBinding

class SubjectsFragment : BaseSubjectFragment<SubjectsFragmentBinding>() {


    companion object {

        private const val ARG_MONITOR_UNIT = "monitor_unit"

        /**
         * The mode is stored as a Serializable under ARG_MONITOR_UNIT, and onViewCreated reads it
         * back with a cast to MonitorMode.
         */
        fun createArguments(monitorUnit: MonitorMode)  = bundleOf(
            ARG_MONITOR_UNIT to monitorUnit
        )
    }

    // The view model is owned by the hosting activity
    private val subjectsViewModel: SubjectsVM by sharedViewModel()




    /**
     * This stays null until onViewCreated reads the arguments. While it is null, or holds any mode
     * other than MASTER or SLAVE, selecting a subject does nothing.
     */
    private var monitorUnit: MonitorMode? = null

    /**
     * The adapter is created lazily because requireContext() needs an attached fragment. Its first
     * use is in onViewCreated.
     */
    private val adapter by lazy {
        SubjectAdapter(
            requireContext(),
            onEditSubject = { subject ->
                changeFragment(SubjectFragment(), SubjectFragment.createArguments(subject.toSubject()))
            },
            onDeleteSubject = { subject ->
                showDialog(DeleteSubjectDialog(subject.toSubject()))
            },
            onSelectMonitorSubject = { subject ->
                selectSubject(subject.id)

            }
        )
    }


    private fun handleSelectMonitorSubjectState(state: SelectMonitorSubjectState) {
        // The overlay shows only while the state is Loading. Every other state hides it, including
        // the ones handled below.
        setLoading(state is SelectMonitorSubjectState.Loading, R.string.progress_downloading_subject_data_clone)

        when (state) {
            is SelectMonitorSubjectState.DeviceWithSubjectFound -> {
                // The activity is chosen by the mode carried in the state, not by monitorUnit.
                // MASTER receives a one-element array holding the subject.
                when (state.mode) {
                    MonitorMode.SLAVE -> {
                        startActivity(SlaveActivity::class.java, SlaveActivity.createArguments(state.subject))
                    }
                    MonitorMode.MASTER -> {
                        startActivity(MasterActivity::class.java, MasterActivity.createArguments(subjects = arrayOf(state.subject)))
                    }

                    else -> Unit
                }
            }
            is SelectMonitorSubjectState.CallToMonitorSubjects -> {
                showDialog(CallToMonitorDialog(state.subject, state.devices))

            }
            is SelectMonitorSubjectState.SubjectAlreadyInUse -> {
                showDialog(KickSlaveDialog(state.deviceId, state.deviceName, state.subject))
            }

            SelectMonitorSubjectState.MultiSubjectInUse -> {
                requireContext().showToast(R.string.no_support_multi_subject)
            }
            else -> Unit
        }
    }

    private fun handleSubjectsState(state: SubjectsState) {
        updateLoading(state)
        when (state) {
            is SubjectsState.SubjectsFound -> {
                showSubjects(state.subjects)
            }

            SubjectsState.Error -> {
                showErrorDialog()
            }
            is SubjectsState.NoInternetError -> {
                showNoInternetDialog(R.string.confirm_button_title) {
                    // Confirming reloads the subjects only when the state asks for it. Otherwise
                    // the confirm action does nothing here.
                    if (state.forceLoadingSubjects) {
                        subjectsViewModel.refreshSubjects(true)
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * Folds three states into one overlay call. DeletingSubject shows the deleting message,
     * LoadingSubjects shows the downloading message, and plain Loading shows the overlay with a
     * null message. Any other state hides the overlay.
     */
    private fun updateLoading(state: SubjectsState) {
        val deleting = state is SubjectsState.DeletingSubject
        val loadingSubjects = state is SubjectsState.LoadingSubjects
        val loading = state is SubjectsState.Loading
        setLoading(
            isLoading = deleting || loadingSubjects || loading,
            messageRes = when {
                deleting -> R.string.progress_deleting_subject_clone
                loadingSubjects -> R.string.progress_downloading_subject_data_clone
                else -> null
            }
        )
    }

    private fun showSubjects(subjects: List<SubjectWithState>) = withBinding {
        // The count is passed as text, so an empty list shows "0".
        subjectsCount.text = getString(R.string.subjects_count_clone, subjects.size.toString())
        adapter.submitList(subjects)
    }

    private fun setupAddButton() = withBinding {
        addSubject.setOnClickListener {
            changeFragment(SubjectFragment())
        }
        // This placeholder count stays until showSubjects fills in the real number.
        subjectsCount.text = getString(R.string.subjects_count_clone, "")
    }

    private fun selectSubject(subjectId: String) {
        when (monitorUnit) {
            MonitorMode.MASTER -> {
                subjectsViewModel.startMasterMonitoring(subjectId)
            }
            MonitorMode.SLAVE -> {
                subjectsViewModel.startSlaveMonitoring(subjectId)
            }
            else -> Unit
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = bindViewWithToolbarAndLoading(SubjectsFragmentBinding.inflate(inflater, container, false), R.string.subjects_clones)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeNonNull(subjectsViewModel.subjectsState, ::handleSubjectsState)
        observeNonNull(subjectsViewModel.selectMonitorState, ::handleSelectMonitorSubjectState)

        // A missing argument leaves monitorUnit null. A value of another type would make the cast
        // throw.
        arguments?.getSerializable(ARG_MONITOR_UNIT)?.let {
            monitorUnit = it as MonitorMode
        }

        withBinding {
            subjectList.setHasFixedSize(true)
            // This first access creates the lazy adapter, after the fragment is attached.
            subjectList.adapter = adapter
        }

        setupAddButton()

    }

}
