/*
 * Tracks live activities in a weakly referenced stack and starts a launch session when one is
 * added to an empty stack, so a new session begins each time the stack drains and refills. The
 * session work runs later on JalvaToExecutor: a first-time Session triggers Installer, otherwise a
 * LaunchEvent is sent and StateContainer is set to INIT_FINISHED. canCloseSession compares a
 * destroyed activity with the oldest stored entry.
 */
package io.jalvato.statistics;

import android.app.Activity;
import android.content.Context;

import io.jalvato.JalvaTo;
import io.jalvato.Session;
import io.jalvato.installation.Installer;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.statistics.events.LaunchEvent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class LaunchSession {

    private WeakStack<Activity> activityStack = new WeakStack<Activity>();

    /**
     * Receives the application context from addActivity, which the runnable uses after the delay
     * of 3 given to runAfterTime.
     */
    private void startSession(final Context context) {
        Logger.v("Started launch session.");

        JalvaToExecutor.runAfterTime(3, new Runnable() {
            @Override
            public void run() {
                Session session = Session.getCurrent();
                if (session.isFirstTime()) {
                    Installer.install(context);
                } else {
                    JalvaTo.getTracker().send(new LaunchEvent());
                    StateContainer.set(StateContainer.State.INIT_FINISHED);
                }
            }
        });
    }

    public void addActivity(Activity activity) {
        // Checked before adding, so only an activity entering an empty stack opens a session.
        if (activityStack.isEmpty()) {
            Context context = activity.getApplicationContext();
            this.startSession(context);
        }
        activityStack.add(activity);
        Logger.i("Added %s to session (size = %d)",
                activity.getClass().getSimpleName(), activityStack.list.size());
    }

    public void removeActivity(Activity activity) {
        activityStack.removeFirstOccurrence(activity);
        Logger.i("Removed %s from session (root=%s, size = %d)",
                activity.getClass().getSimpleName(), activityStack.peekFirst(), activityStack.list.size());
    }

    public void removeLast() {
        activityStack.removeLast();
    }

    /**
     * Returns false when the stack is empty or the root's reference was cleared, since peekFirst
     * then yields null.
     */
    public boolean canCloseSession(Activity destroyedActivity) {
        Activity rootActivity = activityStack.peekFirst();
        if (destroyedActivity == rootActivity) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Weak references let tracked activities be garbage collected; isEmpty still counts entries
     * whose referents are cleared.
     */
    static class WeakStack<T> {
        private LinkedList<WeakReference<T>> list = new LinkedList<WeakReference<T>>();

        public T peekFirst() {
            if (list.peekFirst() == null) return null;
            return list.peekFirst().get();
        }

        public void add(T object) {
            list.add(new WeakReference<T>(object));
        }

        public void removeFirstOccurrence(T object) {
            for (WeakReference<T> ref : list) {
                T item = ref.get();
                if (object.equals(item)) {
                    // Returning right after the removal stops the for-each loop from going on over
                    // the changed list.
                    list.removeFirstOccurrence(ref);
                    return;
                }
            }
            Logger.e("activityStack: No occurrences for " + object);
        }

        // Drops the most recently added entry.
        public void removeLast() {
            // LinkedList.removeLast throws NoSuchElementException when the stack is empty.
            list.removeLast();
        }

        public boolean isEmpty() {
            return list.isEmpty();
        }
    }
}
