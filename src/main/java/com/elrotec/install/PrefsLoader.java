/*
 * Loads a named private SharedPreferences file off the calling thread. loadPreferences wraps a
 * PrefsTask in a FutureTask, runs it on this loader's single background thread, and returns the
 * future at once. The task opens the preferences, tells the optional listener, then completes the
 * future with that same object.
 */
package com.elrotec.install;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 异步加载 SharedPreferences 的工具类。
 */
public class PrefsLoader {

    /**
     * One worker thread per loader, so several loads through the same loader run in submission
     * order.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * 异步加载 SharedPreferences。
     *
     * @param context  上下文
     * @param name     prefs 名字
     * @param listener 就绪回调
     * @return SharedPreferences 的 Future
     */
    public Future<SharedPreferences> loadPreferences(Context context, String name, PrefsListener listener) {
        Callable<SharedPreferences> callable = new PrefsTask(context, name, listener);
        FutureTask<SharedPreferences> futureTask = new FutureTask<>(callable);
        executor.execute(futureTask);
        return futureTask;
    }

    /**
     * SharedPreferences 就绪回调。
     */
    interface PrefsListener {
        void onPrefsReady(SharedPreferences prefs);
    }

    private static class PrefsTask implements Callable<SharedPreferences> {
        public final Context context;
        public final String prefsName;
        public final PrefsListener listener;

        public PrefsTask(Context context, String prefsName, PrefsListener listener) {
            this.context = context;
            this.prefsName = prefsName;
            this.listener = listener;
        }

        @Override
        public SharedPreferences call() {
            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The listener runs on the worker thread before the future completes; a null listener
            // is skipped.
            if (listener != null) {
                listener.onPrefsReady(preferences);
            }
            return preferences;
        }
    }
}
