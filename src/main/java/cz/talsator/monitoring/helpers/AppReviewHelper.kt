/*
 * Requests review info from the Play in-app review API and, once that request succeeds, launches
 * the review flow on the given activity. If the request fails, either when it is started or when
 * its task completes, the caller's onError is called. Debug builds use the testing fake manager,
 * so no real store review is shown.
 */
package cz.talsator.monitoring.helpers

import android.app.Activity
import android.app.Application
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import com.google.android.play.core.tasks.Task
import cz.talsator.monitoring.device.models.BuildType
import timber.log.Timber

class AppReviewHelper(
    app: Application,
    buildType: BuildType,
) {
    /**
     * The manager is chosen once at construction and reused by every request.
     */
    private val reviewManager = if (buildType.isDebug) {
        FakeReviewManager(app)
    } else {
        ReviewManagerFactory.create(app)
    }

    private fun onReviewTaskComplete(activity: Activity, onError: () -> Unit, task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            reviewManager.launchReviewFlow(activity, task.result)
        } else {
            onError()
        }
    }

    fun requestReview(activity: Activity, onError: () -> Unit) {
        try {
            // The listener runs later. This try only catches exceptions thrown while the request
            // is being started.
            reviewManager.requestReviewFlow().addOnCompleteListener { task -> onReviewTaskComplete(activity, onError, task) }
        } catch (e: Exception) {
            Timber.e("Failed to request app review: $e")
            onError()
        }
    }
}
