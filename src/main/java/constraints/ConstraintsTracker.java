/*
 * Distributes a set of work specs across seven constraint controllers and channels their updates
 * back to one ConstraintsCallback. replaceWorkSpecs gives the specs to every controller, and
 * controllers later call onConstraintMet or onConstraintNotMet on this object. onConstraintMet
 * filters the reported ids, while onConstraintNotMet passes them on unchanged. isConstrained asks
 * each controller in turn about a single id. Every public method holds the same lock, so
 * replacements, resets, queries and callback deliveries never interleave.
 */
package constraints;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

import androidx.work.impl.constraints.controllers.BatteryChargingController;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.controllers.NetworkConnectedController;
import androidx.work.impl.constraints.controllers.NetworkMeteredController;
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;
import androidx.work.impl.constraints.controllers.StorageNotLowController;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Tracks the constraints of work specs through a set of constraint controllers
 * (battery, network and storage).
 */
public class ConstraintsTracker implements ConstraintController.OnConstraintUpdatedCallback {

    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    /**
     * May be null; both update methods check it first, so a tracker built without a callback still
     * keeps its controllers updated but reports nothing.
     */
    private final ConstraintsCallback callback;
    /**
     * Fixed at construction; the order matters only for logging, because isConstrained stops at
     * the first controller that constrains an id and names that one.
     */
    private final ConstraintController<?>[] controllers;
    /**
     * Private monitor shared by all methods; Java monitors are reentrant, so onConstraintMet can
     * call isConstrained while already holding it.
     */
    private final Object lock;

    public ConstraintsTracker(@NonNull Context context, @NonNull TaskExecutor taskExecutor,
            ConstraintsCallback callback) {
        // The controllers receive the application context rather than the caller's context, so
        // they do not keep a shorter-lived context such as an Activity reachable.
        final Context appContext = context.getApplicationContext();
        this.callback = callback;
        this.controllers = new ConstraintController<?>[] {
                new BatteryNotLowController(appContext, taskExecutor),
                new BatteryChargingController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor)
        };

        this.lock = new Object();
    }

    @Override
    public void onConstraintMet(@NonNull List<String> workSpecIds) {
        synchronized (lock) {
            // One controller reporting "met" does not mean the others agree, so each id is
            // re-checked against all controllers. An id is kept only when isConstrained returns
            // true, which by its code means no controller constrains it. For example, with ids a
            // and b, if the storage controller still constrains b, the callback gets [a]. If every
            // id is filtered out, the callback still receives an empty list.
            List<String> workSpecIdsMeetingConstraints = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                if (isConstrained(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    workSpecIdsMeetingConstraints.add(workSpecId);
                }
            }

            if (callback != null) {
                callback.onAllConstraintsMet(workSpecIdsMeetingConstraints);
            }
        }
    }

    @Override
    public void onConstraintNotMet(@NonNull List<String> workSpecIds) {
        synchronized (lock) {
            // No filtering here: ids that a single controller reports as unmet reach the callback
            // unchanged.
            if (callback != null) {
                callback.onAllConstraintsUnmet(workSpecIds);
            }
        }
    }

    // Returns true when no controller constrains the given work spec.
    public boolean isConstrained(@NonNull String workSpecId) {
        // Scans the controllers in array order and returns false at the first one that constrains
        // the id; it returns true only after all seven decline.
        synchronized (lock) {
            for (ConstraintController<?> controller : controllers) {
                if (controller.isWorkSpecConstrained(workSpecId)) {
                    Logger.get().debug(TAG,
                            String.format("Work %s constrained by %s",
                                    workSpecId,
                                    controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Re-adjust which {@link WorkSpec}s are being tracked. The listener is detached from all
     * controllers while they are updated.
     *
     * @param workSpecs a list of {@link WorkSpec}s to refresh
     */
    public void replaceWorkSpecs(@NonNull Iterable<WorkSpec> workSpecs) {
        // Runs as three separate passes over all controllers. If a controller reported during its
        // replace, onConstraintMet would query every controller, including ones that still hold
        // the old specs. Reattaching only after every replace has finished avoids that.
        synchronized (lock) {
            for (ConstraintController<?> controller : controllers) {
                controller.setCallback(null);
            }

            for (ConstraintController<?> controller : controllers) {
                controller.replace(workSpecs);
            }

            for (ConstraintController<?> controller : controllers) {
                controller.setCallback(this);
            }
        }
    }

    public void reset() {
        synchronized (lock) {
            // Leaves the callbacks attached, unlike replaceWorkSpecs; only each controller's own
            // state is reset.
            for (ConstraintController<?> controller : controllers) {
                controller.reset();
            }
        }
    }
}
