// Stand-in for the Answers rating event (not served).
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {
    public RatingEvent() {
        super("rating");
    }

    public RatingEvent putRating(int rating) {
        return put("rating", rating);
    }

    public RatingEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public RatingEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }
}
