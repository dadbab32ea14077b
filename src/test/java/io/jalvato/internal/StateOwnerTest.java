/*
 * Tests StateOwner's two kinds of callback, recording each call as a letter. An observer runs on
 * every entry into its state, while a once callback runs on the next entry only. A once callback
 * added while the owner is already in that state runs at once.
 */
package io.jalvato.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateOwnerTest {

    enum State { STARTED, FINISHED }

    private final StringBuilder calls = new StringBuilder();

    private StateOwner.Callback record(final String name) {
        return new StateOwner.Callback() {
            @Override
            public void call() {
                calls.append(name);
            }
        };
    }

    @Test
    public void observersRunOnEveryEntryAndOnceCallbacksOnTheNextOnly() {
        StateOwner<State> owner = new StateOwner<>();
        owner.observe(State.STARTED, record("o"));
        owner.once(State.STARTED, record("1"));
        owner.setState(State.STARTED);
        owner.setState(State.FINISHED);
        owner.setState(State.STARTED);
        assertEquals("o1o", calls.toString());

        owner.once(State.STARTED, record("2"));
        assertEquals("o1o2", calls.toString());
    }
}
