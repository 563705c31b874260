/*
 * Defines asynchronous add, update and delete for one schedule kind, each emitting Void.
 */
package com.branenia.branenia.utils.schedule;

import rx.Observable;

public interface ScheduleOperator<T> {

    Observable<Void> add(T schedule);

    Observable<Void> update(T schedule);

    Observable<Void> delete(T schedule);

}
