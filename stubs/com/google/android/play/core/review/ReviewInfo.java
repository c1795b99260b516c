// Stand-in for Play Core 1.x in-app review (com.google.android.play.core.review.ReviewInfo).
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
