// Stand-in for Play Core's testing.FakeReviewManager: the review is always granted, and nothing is shown.
package com.google.android.play.core.review.testing

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.tasks.Task

class FakeReviewManager(context: Context) : ReviewManager {
    override fun requestReviewFlow() = Task.of(ReviewInfo())
    override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo) = Task.of<Void?>(null)
}
