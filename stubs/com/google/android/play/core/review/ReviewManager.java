// Stand-in for Play Core 1.x in-app review (com.google.android.play.core.review.ReviewManager): there is
// no store, so the review flow is requested and launched without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new CompletedTask<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d("ReviewManager", "review flow launched");
        return new CompletedTask<>(null);
    }
}
