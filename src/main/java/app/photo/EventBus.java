package app.photo;

import io.reactivex.subjects.PublishSubject;

import app.lansatro.JobAttribute;

/**
 * App-wide event streams. An answered job attribute question is published on attributeChanges so
 * the screens listing it can refresh.
 */
public final class EventBus {

    public static final PublishSubject<JobAttribute> attributeChanges = PublishSubject.create();

    private EventBus() {
    }
}
