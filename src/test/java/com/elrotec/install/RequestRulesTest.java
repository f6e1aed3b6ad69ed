/*
 * Checks ResultTask's rule that a Callable which throws gives ERROR with code -1.
 */
package com.elrotec.install;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class RequestRulesTest {

    @Test
    public void requestThatThrowsIsAnError() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        AtomicReference<DomainCheckResult> result = new AtomicReference<>();
        new ResultTask(executor, () -> {
            throw new IllegalStateException("broken");
        }, result::set).run();
        executor.shutdown();
        assertEquals(DomainCheckResult.Status.ERROR, result.get().getStatus());
        assertEquals(-1, result.get().getCode());
    }
}
