/*
 * Receives the single DomainCheckResult of a ResultTask, on the thread that ran that task.
 */
package com.elrotec.install;

/**
 * Receives the result of a ResultTask.
 */
public interface CheckCallback {
    void onResult(DomainCheckResult result);
}
