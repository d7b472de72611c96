// Stand-in for the base of the Answers events (not served): a name and the attributes put on it.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    public final String name;
    public final Map<String, Object> attributes = new LinkedHashMap<>();

    AnswersEvent(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        // Attributes are neither capped in number nor truncated here, unlike Answers.
        attributes.put(key, value);
        return (T) this;
    }
}
