/*
 * Keeps the current and previous value of an enum state and runs callbacks registered per state.
 * observe adds callbacks that run on every switch to their state. once runs a callback at once if
 * already in that state, or otherwise on the next switch to it, and then drops it. setState
 * records the old state, runs persistent observers before one-time callbacks, then logs the
 * transition.
 */
package io.jalvato.internal;

import android.support.annotation.NonNull;

import io.jalvato.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StateOwner<S extends Enum> {

    /**
     * Both fields are volatile so getState and getPreviousState, which are not synchronized, see
     * the latest values written under the lock.
     */
    protected volatile S currentState;
    protected volatile S previousState;
    /**
     * Lists are created lazily on the first registration for a state, and a callback added twice
     * runs twice.
     */
    private Map<S, List<Callback>> observers = new HashMap<>();
    private Map<S, List<Callback>> oneTimeCallbacks = new HashMap<>();

    public interface Callback {
        void call();
    }

    synchronized public void observe(S state, Callback listener) {
        List<Callback> callbacks;
        if ((callbacks = this.observers.get(state)) == null) {
            callbacks = new LinkedList<>();
            this.observers.put(state, callbacks);
        }
        callbacks.add(listener);
    }

    synchronized public void once(S state, Callback callback) {
        // 현재 state와 콜백 등록을 원하는 state가 같으면 바로 실행
        if (this.currentState == state) {
            callback.call();
            return;
        }
        // 현재 state와 콜백 등록을 원하는 state가 다를 경우에는, state가 변경될 때 실행될 oneTimeCallbacks에 추가
        List<Callback> callbacks;
        if ((callbacks = this.oneTimeCallbacks.get(state)) == null) {
            callbacks = new LinkedList<>();
            this.oneTimeCallbacks.put(state, callbacks);
        }
        callbacks.add(callback);
    }

    synchronized public void setState(S state) {
        try {
            // Setting the same state again still notifies observers and leaves previousState equal
            // to currentState.
            this.previousState = this.currentState;
            this.currentState = state;

            // notify observers
            if (this.observers.containsKey(state)) {
                List<Callback> callbacks = this.observers.get(state);
                for (Callback callback : callbacks) {
                    callback.call();
                }
            }

            // run callbacks for one-time executions
            if (this.oneTimeCallbacks.containsKey(state)) {
                List<Callback> callbacks = this.oneTimeCallbacks.get(state);
                for (Callback callback : callbacks) {
                    callback.call();
                }
                // Removing the whole entry means each registration made through once runs no more
                // than once.
                this.oneTimeCallbacks.remove(state);
            }

            if (this.previousState != null) {
                Logger.i("%s state : %s -> %s", this.getClass().getSimpleName(), this.previousState.name(), this.currentState.name());
            } else {
                Logger.i("%s state : %s -> %s", this.getClass().getSimpleName(), "null", this.currentState.name());
            }
        } catch (Exception e) {
            Logger.d(e.getMessage());
        }
    }

    @NonNull
    public S getState() {
        return this.currentState;
    }

    public S getPreviousState() {
        return this.previousState;
    }
}
