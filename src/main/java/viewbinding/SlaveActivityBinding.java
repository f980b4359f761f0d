/*
 * Wraps the activity_slave layout: a ConstraintLayout root with a video view, a camera switch,
 * torch and video toggle buttons, a torch overlay with its own button, connect-to-master texts and
 * four ConstraintLayout Group helpers. inflate leads through inflateWith to bind. bind resolves
 * all twelve children in declaration order, casts the root and builds an immutable binding, or
 * throws naming the first id absent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.CheckableImageButton;
import cz.talsator.monitoring.ui.views.SlaveResizingVideoView;

import androidx.viewbinding.ViewBinding;

public final class SlaveActivityBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final AppCompatImageButton cameraSwitch;

    public final MaterialTextView connectMasterMessage;

    public final MaterialTextView connectMasterTitle;

    /**
     * A ConstraintLayout Group is a helper whose visibility is applied to the views it references,
     * so one call on it shows or hides a whole set; the four groups here are found by id like any
     * other child.
     */
    public final Group groupConnectMaster;

    public final Group groupControlButtons;

    public final Group groupTorchOverlay;

    public final Group groupVideoMonitoring;

    public final CheckableImageButton torch;

    /**
     * Typed as plain View, so any view class carrying the torch_overlay id satisfies the lookup.
     */
    public final View torchOverlay;

    public final AppCompatImageButton torchOverlayButton;

    public final CheckableImageButton video;

    public final SlaveResizingVideoView videoView;

    private SlaveActivityBinding(ConstraintLayout root, AppCompatImageButton cameraSwitch,
            MaterialTextView connectMasterMessage, MaterialTextView connectMasterTitle,
            Group groupConnectMaster, Group groupControlButtons, Group groupTorchOverlay,
            Group groupVideoMonitoring, CheckableImageButton torch, View torchOverlay,
            AppCompatImageButton torchOverlayButton, CheckableImageButton video,
            SlaveResizingVideoView videoView) {
        this.root = root;
        this.cameraSwitch = cameraSwitch;
        this.connectMasterMessage = connectMasterMessage;
        this.connectMasterTitle = connectMasterTitle;
        this.groupConnectMaster = groupConnectMaster;
        this.groupControlButtons = groupControlButtons;
        this.groupTorchOverlay = groupTorchOverlay;
        this.groupVideoMonitoring = groupVideoMonitoring;
        this.torch = torch;
        this.torchOverlay = torchOverlay;
        this.torchOverlayButton = torchOverlayButton;
        this.video = video;
        this.videoView = videoView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Shortcut with no parent: the inflated root gets no parent layout params and is not attached.
     */
    public static SlaveActivityBinding inflate(LayoutInflater inflater) {
        return inflateWith(inflater, null, false);
    }

    public static SlaveActivityBinding inflateWith(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here. When attachToParent is true, the explicit addView
        // below does the attaching, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_slave, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SlaveActivityBinding bind(View rootView) {
        // Holds the current id through twelve lookups; after a break it names the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.camera_switch;
            AppCompatImageButton cameraSwitch = ViewBindings.findChildViewById(rootView, id);
            if (cameraSwitch == null) {
                break missingId;
            }

            id = R.id.connect_master_message;
            MaterialTextView connectMasterMessage = ViewBindings.findChildViewById(rootView, id);
            if (connectMasterMessage == null) {
                break missingId;
            }

            id = R.id.connect_master_title;
            MaterialTextView connectMasterTitle = ViewBindings.findChildViewById(rootView, id);
            if (connectMasterTitle == null) {
                break missingId;
            }

            // Groups must be found as children too, so a layout that drops one fails here even if
            // every view it referenced is present.
            id = R.id.group_connect_master;
            Group groupConnectMaster = ViewBindings.findChildViewById(rootView, id);
            if (groupConnectMaster == null) {
                break missingId;
            }

            id = R.id.group_control_buttons;
            Group groupControlButtons = ViewBindings.findChildViewById(rootView, id);
            if (groupControlButtons == null) {
                break missingId;
            }

            id = R.id.group_torch_overlay;
            Group groupTorchOverlay = ViewBindings.findChildViewById(rootView, id);
            if (groupTorchOverlay == null) {
                break missingId;
            }

            id = R.id.group_video_monitoring;
            Group groupVideoMonitoring = ViewBindings.findChildViewById(rootView, id);
            if (groupVideoMonitoring == null) {
                break missingId;
            }

            id = R.id.torch;
            CheckableImageButton torch = ViewBindings.findChildViewById(rootView, id);
            if (torch == null) {
                break missingId;
            }

            id = R.id.torch_overlay;
            View torchOverlay = ViewBindings.findChildViewById(rootView, id);
            if (torchOverlay == null) {
                break missingId;
            }

            id = R.id.torch_overlay_button;
            AppCompatImageButton torchOverlayButton = ViewBindings.findChildViewById(rootView, id);
            if (torchOverlayButton == null) {
                break missingId;
            }

            id = R.id.video;
            CheckableImageButton video = ViewBindings.findChildViewById(rootView, id);
            if (video == null) {
                break missingId;
            }

            // Last lookup: if only video_view is missing, the eleven earlier checks pass and the
            // exception names video_view.
            id = R.id.video_view;
            SlaveResizingVideoView videoView = ViewBindings.findChildViewById(rootView, id);
            if (videoView == null) {
                break missingId;
            }

            // Reached only after all twelve checks passed; the ConstraintLayout cast throws
            // ClassCastException for any other root type.
            return new SlaveActivityBinding((ConstraintLayout) rootView, cameraSwitch, connectMasterMessage, connectMasterTitle, groupConnectMaster, groupControlButtons, groupTorchOverlay, groupVideoMonitoring, torch, torchOverlay, torchOverlayButton, video, videoView);
        }
        // The resource name gives a readable id, such as one ending in :id/torch, instead of the
        // raw integer, and concat appends it to the fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
