/*
 * Walks through the SDK as two users would, against an OdinServerStub. A first init asks for a
 * share link. The SDK is then reset and the link is put on the clipboard, as a landing page would
 * do. A second init then reads install data, a wake-up from the same link, and a register report.
 * Each listener puts its two arguments into one queue, and each result is taken before the next
 * call is made. All output, including the SDK's log, goes to stdout.
 */
package com.elrotec.odininstall;

import static com.elrotec.odininstall.SdkTestSupport.next;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elrotec.install.ChannelUrls;
import com.elrotec.odininstall.data.ShareData;
import com.elrotec.odininstall.model.AppData;
import com.elrotec.odininstall.model.Error;
import com.elrotec.stubs.OdinServerStub;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What an app does with the SDK, against the stand-in server: run with
 * mvn -B test -Dtest=OdinInstallExample. It prints what each listener receives and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class OdinInstallExample {
    /**
     * Lets the test thread wait for each listener; each entry holds the value, then the Error.
     */
    final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    static String describe(Object value, Object error) {
        if (error != null) {
            // An Error takes priority, so a call that got both a value and an Error prints only
            // the error.
            return "error " + ((Error) error).getCode() + ": " + ((Error) error).getMessage();
        }
        if (value instanceof AppData) {
            return "channel=" + ((AppData) value).getChannel() + ", data=" + ((AppData) value).getData();
        }
        if (value instanceof ShareData) {
            return "userId=" + ((ShareData) value).getUserId() + ", landingPageUrl=" + ((ShareData) value).getLandingPageUrl();
        }
        // Anything else, such as the register's returned id or null, is printed with valueOf.
        return String.valueOf(value);
    }

    void print(String call) throws InterruptedException {
        // Takes the next queued result, so the lines print in call order.
        Object[] result = next(results);
        System.out.println(call + " -> " + describe(result[0], result[1]));
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OdinServerStub server = new OdinServerStub("example-key", "example-secret", true);
        // Points the SDK at the stub before init, so every request goes there.
        ChannelUrls.channelAppUrl = server.channelAppUrl();
        // Sends android.util.Log output, which InstallLog writes after setDebug(true), to stdout.
        ShadowLog.stream = System.out;
        // Uses the same key and secret the stub was built with.
        SdkTestSupport.setMetaData(context, "example-key", "example-secret");

        // Alice's app asks for her share link.
        OdinInstall.setDebug(true);
        OdinInstall.init(context);
        OdinInstall.getShareUrl("alice", "room=7", (share, error) -> results.add(new Object[]{share, error}));
        Object[] shared = next(results);
        System.out.println("getShareUrl -> " + describe(shared[0], shared[1]));
        // shared[0] must be ShareData here; an error result makes this line throw.
        String link = ((ShareData) shared[0]).getLandingPageUrl();

        // Bob opens the link; its landing page copies it, and he installs the app on a new device.
        SdkTestSupport.resetSdk(context, true);
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", link));
        OdinInstall.init(context);
        OdinInstall.getInstall((data, error) -> results.add(new Object[]{data, error}));
        print("getInstall");
        // Delivers the same link as a VIEW intent, the way opening it from a browser would.
        OdinInstall.getWakeUp(new Intent(Intent.ACTION_VIEW, Uri.parse(link)),
                (data, error) -> results.add(new Object[]{data, error}));
        print("getWakeUp");
        OdinInstall.reportRegister("bob", "bob@example.com", "5550100",
                (upUserId, error) -> results.add(new Object[]{upUserId, error}));
        print("reportRegister");
        server.stop();
    }
}
