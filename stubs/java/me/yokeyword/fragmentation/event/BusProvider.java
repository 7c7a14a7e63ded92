// Stand-in for the event bus provider of the me.yokeyword.fragmentation fork (XDroid-style RxJava 1 bus).
package me.yokeyword.fragmentation.event;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class BusProvider {

    private static final IBus bus = new RxBus();

    public static IBus getBus() {
        return bus;
    }

    private static class RxBus implements IBus {
        // Serialized, since events are posted from io threads as well as the main thread.
        private final Subject<IEvent, IEvent> subject =
                new SerializedSubject<>(PublishSubject.<IEvent>create());

        /**
         * Receivers take events through toObservable and end them by unsubscribing, so there is
         * nothing to record for an owner here.
         */
        @Override
        public void register(Object object) {
        }

        @Override
        public void unregister(Object object) {
        }

        @Override
        public void post(IEvent event) {
            subject.onNext(event);
        }

        @Override
        public <T> Observable<T> toObservable(Class<T> eventType) {
            return subject.ofType(eventType);
        }
    }
}
