/*
 * Wraps the fragment_subjects layout: a ConstraintLayout root with an add button, a divider, info
 * and list labels, a count text and a RecyclerView for the list. inflate takes a parent argument
 * and calls bind. bind resolves the seven children in order, casts the root and returns an
 * immutable binding, or throws naming the first missing id.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class SubjectsFragmentBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final MaterialButton addSubject;

    /**
     * Declared as plain View, so any view type carrying the divider id is accepted.
     */
    public final View divider;

    public final MaterialTextView infoLabel;

    public final MaterialTextView infoTitle;

    public final MaterialTextView labelListOfSubjects;

    public final RecyclerView subjectList;

    public final MaterialTextView subjectsCount;

    private SubjectsFragmentBinding(ConstraintLayout root, MaterialButton addSubject, View divider,
            MaterialTextView infoLabel, MaterialTextView infoTitle,
            MaterialTextView labelListOfSubjects, RecyclerView subjectList,
            MaterialTextView subjectsCount) {
        this.root = root;
        this.addSubject = addSubject;
        this.divider = divider;
        this.infoLabel = infoLabel;
        this.infoTitle = infoTitle;
        this.labelListOfSubjects = labelListOfSubjects;
        this.subjectList = subjectList;
        this.subjectsCount = subjectsCount;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static SubjectsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params even when the view is not attached. Passing
        // attachToParent true with a null parent would reach addView on null, so callers that
        // attach must pass a parent.
        View root = inflater.inflate(R.layout.fragment_subjects, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SubjectsFragmentBinding bind(View rootView) {
        // Overwritten before each lookup; its last value is what the error path reports.
        int id;
        missingId: {
            id = R.id.add_subject;
            MaterialButton addSubject = ViewBindings.findChildViewById(rootView, id);
            if (addSubject == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.info_label;
            MaterialTextView infoLabel = ViewBindings.findChildViewById(rootView, id);
            if (infoLabel == null) {
                break missingId;
            }

            id = R.id.info_title;
            MaterialTextView infoTitle = ViewBindings.findChildViewById(rootView, id);
            if (infoTitle == null) {
                break missingId;
            }

            id = R.id.label_list_of_subjects;
            MaterialTextView labelListOfSubjects = ViewBindings.findChildViewById(rootView, id);
            if (labelListOfSubjects == null) {
                break missingId;
            }

            id = R.id.subject_list;
            // The RecyclerView is looked up like the others; bind sets neither an adapter nor a
            // layout manager on it.
            RecyclerView subjectList = ViewBindings.findChildViewById(rootView, id);
            if (subjectList == null) {
                break missingId;
            }

            id = R.id.subjects_count;
            MaterialTextView subjectsCount = ViewBindings.findChildViewById(rootView, id);
            if (subjectsCount == null) {
                break missingId;
            }

            // All seven children are non-null here; the cast throws ClassCastException for a root
            // that is not a ConstraintLayout.
            return new SubjectsFragmentBinding((ConstraintLayout) rootView, addSubject, divider, infoLabel, infoTitle, labelListOfSubjects, subjectList, subjectsCount);
        }
        // Example: if subject_list is absent, the first five checks pass, id stays at
        // R.id.subject_list, and the message ends with that resource's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
