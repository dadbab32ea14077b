/*
 * Checks TransactionStore's age limit at load. A transaction ID stored 23 hours ago survives init,
 * while one stored 25 hours ago is removed from memory and preferences; the initial transaction ID
 * is kept.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TransactionStoreTest extends SdkHarness {

    @Test
    public void transactionIdOlderThanADayIsClearedAtLoadAndTheInitialOneStays() {
        long hour = 60 * 60 * 1000L;
        referredEarlier(System.currentTimeMillis() - 23 * hour);
        init();
        assertEquals("T1", TransactionStore.getTransactionId());

        referredEarlier(System.currentTimeMillis() - 25 * hour);
        init();
        assertNull(TransactionStore.getTransactionId());
        assertFalse(prefs.contains("transactionId"));
        assertEquals("T1", TransactionStore.getInitialTransactionId());
    }
}
