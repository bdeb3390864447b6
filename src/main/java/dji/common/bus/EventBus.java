/*
 * Wraps any given RxJava subject in a SerializedSubject so posts from several threads reach
 * observers in turn, and offers the stream filtered by class.
 */
package dji.common.bus;

import rx.Observable;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * A bus on an RxJava subject: what is posted reaches every registered observer of its type.
 */
public class EventBus<T> {

    private final Subject<T, T> subject;

    protected EventBus(Subject<T, T> subject) {
        this.subject = new SerializedSubject<>(subject);
    }

    @SuppressWarnings("unchecked")
    public void post(Object event) {
        // The cast to T is erased at run time, so any object goes through; serializedRegister then
        // filters by class.
        subject.onNext((T) event);
    }

    /**
     * The posts of one type, delivered one at a time.
     */
    public <E extends T> Observable<E> serializedRegister(Class<E> type) {
        return subject.ofType(type);
    }
}
