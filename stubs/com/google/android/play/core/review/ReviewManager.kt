// Stand-in for Play Core in-app review (com.google.android.play.core.review): only the members the app
// calls. The Play Store is not here, so the manager of ReviewManagerFactory fails every review request, as
// the real one does without the store; testing.FakeReviewManager grants it and shows nothing.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.tasks.Task

class ReviewInfo internal constructor()

interface ReviewManager {
    fun requestReviewFlow(): Task<ReviewInfo>
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?>
}

object ReviewManagerFactory {
    @JvmStatic fun create(context: Context): ReviewManager = object : ReviewManager {
        override fun requestReviewFlow() = Task.failed<ReviewInfo>(Exception("The Play Store is not available"))
        override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo) = Task.of<Void?>(null)
    }
}
