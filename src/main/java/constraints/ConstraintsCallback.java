package constraints;

import java.util.List;

/**
 * Callback through which {@link ConstraintsTracker} reports met and unmet constraints.
 */
public interface ConstraintsCallback {

    /**
     * Called when the constraints for the given work specs are not met.
     *
     * @param workSpecId the ids of the affected work specs
     */
    void onAllConstraintsUnmet(List<String> workSpecId);

    /**
     * Called when all constraints for the given work specs are met.
     *
     * @param workSpecId the ids of the affected work specs
     */
    void onAllConstraintsMet(List<String> workSpecId);
}
