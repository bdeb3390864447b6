/*
 * Creates EventBus instances; the repeating kind wraps a size-bounded RxJava ReplaySubject, so
 * late observers still receive recent posts.
 */
package dji.common.bus;

import rx.subjects.ReplaySubject;

public class BusFactory {

    /**
     * A bus that replays its last {@code count} posts to each new observer.
     */
    public static <T> EventBus<T> createRepeating(int count) {
        return new EventBus<T>(ReplaySubject.<T>createWithSize(count));
    }
}
