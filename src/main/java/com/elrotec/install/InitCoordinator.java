package com.elrotec.install;

import com.elrotec.odininstall.data.InitState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class InitCoordinator {
    public volatile InitState state = null;
    /**
     * One-shot: after notifyInitFinished, every later wait returns at once.
     */
    public CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Capacity 1, so further offers are dropped while a token is pending.
     */
    public LinkedBlockingQueue<Object> requestQueue = new LinkedBlockingQueue<>(1);
    public Object token = new Object();

    public boolean awaitInit() {
        return awaitInit(10);
    }

    /**
     * Waits only while the state is unset, NONE or DOING. For example, 10 seconds waits up to 11.
     * Timeout or interrupt still returns the current state check; an interrupt stays set.
     */
    public boolean awaitInit(long secondsToWait) {
        if (state == null || state == InitState.NONE || state == InitState.DOING) {
            requestQueue.offer(token);
            try {
                // 在给定超时时间基础上多等待 1 秒
                initLatch.await(secondsToWait + 1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        return state == InitState.SUCCESS;
    }

    public InitState getInitState() {
        return state;
    }

    public void setInitState(InitState state) {
        this.state = state;
    }

    public void notifyInitFinished() {
        initLatch.countDown();
    }

    public Object waitRetry(long waitSecond) throws InterruptedException {
        return requestQueue.poll(waitSecond, TimeUnit.SECONDS);
    }
}
