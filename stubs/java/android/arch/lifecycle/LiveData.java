// Stands in for android.arch.lifecycle.LiveData (lifecycle-livedata), as support 28 uses it.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();

    private final LinkedHashMap<Observer<? super T>, LifecycleBoundObserver> observers = new LinkedHashMap<>();
    private Object data = NOT_SET;
    private int version = -1;
    private int activeCount = 0;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // A repeat observer is ignored even with another owner; the library throws
        // IllegalArgumentException then.
        if (observers.containsKey(observer)) {
            return;
        }
        LifecycleBoundObserver wrapper = new LifecycleBoundObserver(owner, observer);
        observers.put(observer, wrapper);
        owner.getLifecycle().addObserver(wrapper);
    }

    public void removeObserver(Observer<? super T> observer) {
        LifecycleBoundObserver wrapper = observers.remove(observer);
        if (wrapper == null) {
            return;
        }
        wrapper.owner.getLifecycle().removeObserver(wrapper);
        wrapper.setActive(false);
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return data == NOT_SET ? null : (T) data;
    }

    /**
     * No main-thread check, unlike the library, which throws IllegalStateException off the main
     * thread.
     */
    protected void setValue(T value) {
        version++;
        data = value;
        for (LifecycleBoundObserver wrapper : new ArrayList<>(observers.values())) {
            wrapper.dispatch();
        }
    }

    protected void postValue(final T value) {
        // Every call posts its own update; the library keeps only the latest value posted before
        // the main thread runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private class LifecycleBoundObserver implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        LifecycleBoundObserver(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(state.isAtLeast(Lifecycle.State.STARTED));
        }

        void setActive(boolean newActive) {
            if (newActive == active) {
                return;
            }
            active = newActive;
            boolean wasInactive = activeCount == 0;
            activeCount += active ? 1 : -1;
            if (wasInactive && active) {
                onActive();
            }
            if (activeCount == 0 && !active) {
                onInactive();
            }
            if (active) {
                dispatch();
            }
        }

        @SuppressWarnings("unchecked")
        void dispatch() {
            if (!active || lastVersion >= version) {
                return;
            }
            lastVersion = version;
            observer.onChanged((T) data);
        }
    }
}
