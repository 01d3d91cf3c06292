// Stand-in for LiveEventBus 1.x (com.jeremyliao.liveeventbus), which no registry serves: only the members this app calls.
package com.jeremyliao.liveeventbus;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide bus of keyed channels, one MutableLiveData per key.
 * Delivery is not sticky: an observer only receives values posted after it subscribed.
 */
public final class LiveEventBus {

    private static final LiveEventBus INSTANCE = new LiveEventBus();

    private final Map<String, Observable<Object>> channels = new HashMap<>();

    private LiveEventBus() {
    }

    public static LiveEventBus get() {
        return INSTANCE;
    }

    public synchronized Observable<Object> with(String key) {
        Observable<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new Observable<>();
            channels.put(key, channel);
        }
        return channel;
    }

    /** Typed view of the same channel, for Kotlin's {@code with<T>(key)}; the classes are unused. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <T> Observable<T> with(String key, Class<T>... type) {
        return (Observable<T>) (Observable<?>) with(key);
    }

    public static final class Observable<T> {

        /** Each post gets its own Event, so an observer can tell a new post from the old value. */
        private static final class Event {
            final Object value;

            Event(Object value) {
                this.value = value;
            }
        }

        private final MutableLiveData<Event> liveData = new MutableLiveData<>();

        Observable() {
        }

        /** Delivered on the main thread to observers whose owner is at least STARTED. */
        public void postValue(T value) {
            liveData.postValue(new Event(value));
        }

        /** Must be called on the main thread; the observer is removed when the owner is destroyed. */
        public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
            final Event current = liveData.getValue();
            liveData.observe(owner, new Observer<Event>() {
                @Override
                @SuppressWarnings("unchecked")
                public void onChanged(Event event) {
                    if (event != current) {
                        observer.onChanged((T) event.value);
                    }
                }
            });
        }
    }
}
