/*
 * Hosts the subject screens and picks the first one from intent extras. A subjects-type extra
 * opens an empty SubjectFragment, a subject extra opens SubjectFragment for editing, and a monitor
 * unit extra opens SubjectsFragment. The standalone flag, set by the first two paths, makes back
 * finish the activity instead of popping fragments. Each path commits only when savedInstanceState
 * is null, because on recreation the fragment manager restores the shown fragment itself.
 */
package cz.talsator.monitoring.ui.subjects

import android.os.Bundle
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.extensions.getSerializableExtra
import cz.talsator.monitoring.extensions.lockOrientationOnPhone
import cz.talsator.monitoring.ui.BaseActivity
import app.model.MonitorMode
import viewbinding.SubjectsActivityBinding

class SubjectsActivity : BaseActivity<SubjectsActivityBinding>() {

    private var standalone = false

    /**
     * Back order: standalone finishes at once. Otherwise one back stack entry is popped, and when
     * none are left the activity finishes.
     */
    override fun onBackPressed() {
        if (standalone) {
            finish()
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockOrientationOnPhone()

        val contentView = SubjectsActivityBinding.inflate(layoutInflater)

        binding = contentView

        if (intent.hasExtra(ARG_KEY_SUBJECTS_TYPE)) {
            standalone = true
            // No arguments are passed up to display the SubjectFragment.
            val subjectFragment = SubjectFragment()
            // With no arguments the fragment's subject stays null, so it opens in new-subject
            // mode.
            if (savedInstanceState == null) showFragmentWithArgs(subjectFragment)
        }

        if (intent.hasExtra(EXTRA_SUBJECT)) {
            val subject = getSerializableExtra<Subject>(EXTRA_SUBJECT)
            val subjectFragment = SubjectFragment()
            // If the extra deserializes to null, standalone is not set here and the fragment gets
            // null arguments, so it opens as a new subject.
            val subjectArguments = subject?.let {
                standalone = true
                SubjectFragment.createArguments(it)
            }
            if (savedInstanceState == null) showFragmentWithArgs(subjectFragment, subjectArguments)
        }

        if (intent.hasExtra(EXTRA_MONITOR_UNIT)) {

            val subjectsFragment = SubjectsFragment()

            val monitorUnit = getSerializableExtra<MonitorMode>(EXTRA_MONITOR_UNIT)
            monitorUnit?.let { mode ->
                subjectsFragment.arguments = SubjectsFragment.createArguments(mode)
            }

            // The fragment's own arguments are passed back in because showFragmentWithArgs
            // overwrites them. It is kept off the back stack, so back from this first screen
            // finishes the activity.
            if (savedInstanceState == null) showFragmentWithArgs(subjectsFragment, subjectsFragment.arguments, addToBackStack = false)
        }
    }

    /**
     * Replaces the container content and records the fragment's class name as the back stack
     * entry, unless it is the first screen, which back leaves by finishing.
     */
    fun showFragmentWithArgs(fragment: BaseSubjectFragment<*>, arguments: Bundle? = null, addToBackStack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()

        // Set the arguments of the fragment explicitly before committing the transaction
        fragment.arguments = arguments

        transaction.replace(binding.container.id, fragment)
        if (addToBackStack) transaction.addToBackStack(fragment.javaClass.simpleName)
        transaction.commit()
    }

    companion object {

        /**
         * onCreate checks only whether this key is present and never reads its value.
         */
        private const val ARG_KEY_SUBJECTS_TYPE = "subjects_type"
        private const val EXTRA_SUBJECT = "subject"
        private const val EXTRA_MONITOR_UNIT = "monitor_unit"

        /**
         * The type stored here only needs to be present, since its key alone selects the
         * new-subject path.
         */
        fun createSubjectsArgs(type: SubjectsType) = Bundle().apply {
            putSerializable(ARG_KEY_SUBJECTS_TYPE, type)
        }

        fun createMonitorUnitArgs(monitorUnit: MonitorMode) = Bundle().apply {
            putSerializable(EXTRA_MONITOR_UNIT, monitorUnit)
        }
    }

    enum class SubjectsType {
        NEW_SUBJECT
    }
}
