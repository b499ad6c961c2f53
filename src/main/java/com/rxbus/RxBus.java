/*
 * Holds one shared subject that every post and every typed subscription goes through.
 */
package com.rxbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线: one process-wide bus; posts reach every subscriber of the posted type, on the
 * posting thread.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    /**
     * SerializedSubject lets posts come from several threads at once; PublishSubject delivers only
     * events posted after a subscription starts and replays nothing.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType both filters and casts, so a subscriber to a type also receives its subclasses.
        return bus.ofType(eventType);
    }
}
