// Stand-in for the event bus interface of the me.yokeyword.fragmentation fork (XDroid-style RxJava 1 bus).
package me.yokeyword.fragmentation.event;

import rx.Observable;

public interface IBus {

    void register(Object object);

    void unregister(Object object);

    void post(IEvent event);

    /**
     * Events posted after the subscription, of the given class or a subclass of it.
     */
    <T> Observable<T> toObservable(Class<T> eventType);

    interface IEvent {
        int getTag();
    }
}
