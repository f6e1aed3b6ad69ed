/*
 * Reads and blanks the system clipboard through one shared instance. readClipData returns the
 * first item's text at once, while clearClipData schedules clearTask two seconds later on the
 * handler. That task logs the first item's HTML and text, then replaces the primary clip with an
 * empty one. readPrimaryClip and setPrimaryClip swallow any exception, so a clipboard failure
 * shows up as a null read or a skipped write.
 */
package com.elrotec.install;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;

public class ClipboardCleaner {
    public ClipboardManager clipboardManager;
    public Handler handler;

    // 单例模式
    public static volatile ClipboardCleaner instance;
    public TaggedLogger logger = TaggedLogger.forClass(ClipboardCleaner.class);

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used.
     */
    public static ClipboardCleaner getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipboardCleaner.class) {
                if (instance == null) {
                    instance = new ClipboardCleaner(context);
                }
            }
        }

        return instance;
    }

    public ClipboardCleaner(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A Handler built without a Looper binds to the constructing thread's looper, so the first
        // getInstance call needs a looper thread, and clearTask runs there.
        handler = new Handler();
    }

    public String readClipData() {
        String text = "";
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            // No clip, no items or a non-text first item all give an empty string, never null.
            text = item.getText() == null ? "" : item.getText().toString();
        }

        return text;
    }

    // 定时清理剪切板
    public void clearClipData() {
        // Each call posts one more run; earlier posts are not removed, so two calls clear twice.
        handler.postDelayed(clearTask, 2000L);
    }

    public Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            ClipData pbData = readPrimaryClip();
            if (pbData != null && pbData.getItemCount() > 0) {
                ClipData.Item itemAt = pbData.getItemAt(0);
                if (itemAt != null) {
                    String html = null;
                    // getHtmlText and newHtmlText need API 16, so older devices get an empty
                    // plain-text clip instead.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        html = itemAt.getHtmlText();
                    }

                    String text = itemAt.getText() == null ? null : itemAt.getText().toString();

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        setPrimaryClip(ClipData.newHtmlText(null, null, null));
                    } else {
                        setPrimaryClip(ClipData.newPlainText(null, null));
                    }


                    logger.debug("clear pbData : html=%s, text=%s", html, text);
                }
            }
        }
    };

    /**
     * Get primary ClipData from ClipboardManager
     *
     * @return ClipData from ClipboardManager
     */
    public final ClipData readPrimaryClip() {
        ClipData data = null;
        try {
            data = clipboardManager.getPrimaryClip();
        } catch (Exception e) {
        }

        return data;
    }

    public final void setPrimaryClip(ClipData data) {
        try {
            clipboardManager.setPrimaryClip(data);
        } catch (Exception e) {
        }
    }
}
