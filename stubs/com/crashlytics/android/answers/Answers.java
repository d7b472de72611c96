// Stand-in for the Crashlytics Answers kit (not served): records the events logged to it.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    public final List<AnswersEvent<?>> events = new ArrayList<>();

    /** The kit Fabric was started with, or null. */
    public static Answers getInstance() {
        return io.fabric.sdk.android.Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        // Events stay in this list; the real kit sends them to Answers.
        events.add(event);
    }

    public void logLogin(LoginEvent event) {
        events.add(event);
    }

    public void logSignUp(SignUpEvent event) {
        events.add(event);
    }

    public void logRating(RatingEvent event) {
        events.add(event);
    }
}
