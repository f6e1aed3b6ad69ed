/*
 * Bridges a request Callable to a CheckCallback. run submits the Callable to the given executor
 * and blocks the calling thread until the result arrives or the timeout passes. The callback
 * always gets exactly one result, never an exception, on the thread that called run.
 */
package com.elrotec.install;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a request on its executor, waits for it, and hands the result on. A wait that times out
 * gives ERROR with code -2, a request that throws ERROR with code -1.
 */
public class ResultTask implements Runnable {
    public final ExecutorService executor;
    public final Callable<DomainCheckResult> callable;
    public final CheckCallback callback;
    /**
     * Seconds; 0 waits without a bound.
     */
    public long timeout = 0L;

    public ResultTask(ExecutorService executor, Callable<DomainCheckResult> callable, CheckCallback callback) {
        this.executor = executor;
        this.callable = callable;
        this.callback = callback;
    }

    public void setTimeout(long seconds) {
        this.timeout = seconds;
    }

    @Override
    public void run() {
        DomainCheckResult result;
        // The Callable runs on the executor while this thread waits. Calling run on the only
        // thread of that same executor would wait forever.
        Future<DomainCheckResult> future = executor.submit(callable);
        try {
            // For example, a timeout of 5 waits at most 5 s. Only values above 0 set a limit, so a
            // negative value also waits without a bound.
            result = timeout > 0 ? future.get(timeout, TimeUnit.SECONDS) : future.get();
        } catch (TimeoutException e) {
            // cancel(true) interrupts the request's thread; any result it still produces is never
            // read.
            future.cancel(true);
            result = new DomainCheckResult(DomainCheckResult.Status.ERROR, -2);
            result.setMessage("request timeout after " + timeout + "s");
        } catch (Exception e) {
            result = new DomainCheckResult(DomainCheckResult.Status.ERROR, -1);
            result.setMessage(e.toString());
        }
        callback.onResult(result);
    }
}
