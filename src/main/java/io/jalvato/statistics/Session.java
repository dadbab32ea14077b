/*
 * Tracks the open activities of one launch session in a stack of weak references, so the stack
 * does not keep activities alive. Adding the first activity to an empty stack, when it is not a
 * rotation, starts the session. After a delay, the session either runs the installer on a first
 * run, or sends a launch event and marks init finished. The oldest entry is the root, and
 * `canCloseSession` compares a destroyed activity against it.
 */
package io.jalvato.statistics;

import android.app.Activity;
import android.content.Context;

import io.jalvato.JalvaTo;
import io.jalvato.Config;
import io.jalvato.Installer;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.statistics.events.LaunchEvent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class Session {
    private WeakStack<Activity> activityStack = new WeakStack<>();

    private void startSession(final Context context) {
        Logger.v("Started launch session.");

        // The config is read inside the deferred task when it fires, not when the session starts.
        JalvaToExecutor.runAfterTime(3, new Runnable() {

            @Override
            public void run() {
                Config config = Config.getCurrent();
                if (config.isFirstTime()) {
                    Installer.install(context);
                } else {
                    JalvaTo.getTracker().send(new LaunchEvent());
                    StateContainer.set(StateContainer.State.INIT_FINISHED);
                }
            }

        });
    }

    public void addActivity(Activity activity, boolean isActivityRotating) {
        // Only an empty stack with no rotation starts a session, so an activity recreated by
        // rotation does not launch a second one.
        if (this.activityStack.isEmpty() && isActivityRotating == false) {
            Context context = activity.getApplicationContext();
            startSession(context);
        }

        this.activityStack.add(activity);
        Logger.i("Added %s to session (size = %d)", activity.getClass()
                .getSimpleName(), this.activityStack.list.size());
    }

    public void removeActivity(Activity activity) {
        this.activityStack.removeFirstOccurrence(activity);
        Logger.i("Removed %s from session (root=%s, size = %d)", activity
                .getClass().getSimpleName(), this.activityStack.peekFirst(),
                this.activityStack.list.size());
    }

    public void removeLast() {
        this.activityStack.removeLast();
    }

    public boolean canCloseSession(Activity destroyedActivity) {
        // If the root's referent was collected, this is null, so the identity check fails for any
        // destroyed activity.
        Activity rootActivity = this.activityStack.peekFirst();
        return (destroyedActivity == rootActivity);
    }

    static class WeakStack<T> {
        private LinkedList<WeakReference<T>> list = new LinkedList<>();

        public T peekFirst() {
            // An empty list gives null here, so an empty stack also yields null.
            if (this.list.peekFirst() == null)
                return null;
            return this.list.peekFirst().get();
        }

        public void add(T object) {
            this.list.add(new WeakReference<>(object));
        }

        public void removeFirstOccurrence(T object) {
            // Cleared entries return null from `get`, fail the `equals` test, and stay in the
            // list.
            for (WeakReference<T> ref : this.list) {
                T item = ref.get();
                if (object.equals(item)) {
                    this.list.removeFirstOccurrence(ref);
                    return;
                }
            }
            Logger.e("activityStack: No occurrences for " + object);
        }

        // Drops the most recently added entry.
        public void removeLast() {
            this.list.removeLast();
        }

        public boolean isEmpty() {
            return this.list.isEmpty();
        }
    }
}
