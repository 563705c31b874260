/*
 * A process-wide event bus. post pushes an event to everyone subscribed at that moment, and
 * toObservable narrows the stream to one class. postSticky also stores the event under its exact
 * runtime class. toObservableSticky then replays that stored event ahead of live events, so a late
 * subscriber still gets the latest one.
 */
package com.mivira.framework.base.rx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus. A sticky event is also kept, per class, for those who subscribe later.
 */
public class RxBus {
    private static volatile RxBus instance;
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that read it without taking the lock.
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    public void postSticky(Object event) {
        // Keyed by the exact class, so a sticky event of a subclass is not found when asking for
        // its superclass, and a later event of the same class replaces the earlier one.
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public <T> Observable<T> toObservableSticky(final Class<T> eventType) {
        Object event = stickyEvents.get(eventType);
        Observable<T> events = bus.ofType(eventType);
        return event == null ? events : events.startWith(eventType.cast(event));
    }

    public void removeSticky(Class<?> eventType) {
        stickyEvents.remove(eventType);
    }
}
