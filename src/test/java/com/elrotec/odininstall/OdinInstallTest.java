/*
 * These Robolectric tests drive the static OdinInstall API against an in-process OdinServerStub on
 * a loopback port, covering sharing, install attribution from the clipboard, register reports,
 * wake-up links and the error paths. Before each test, setUp drops the SDK's singletons and wipes
 * its prefs, starts a fresh server and points ChannelUrls.channelAppUrl at it, so init runs as on
 * a new device. Listeners are called on SDK threads, so each one pushes its value and error as a
 * pair into the results queue, and the test blocks on SdkTestSupport.next until that pair arrives.
 * Tests that need other replies either swap one endpoint's handler or restart the server with
 * different settings.
 */
package com.elrotec.odininstall;

import static com.elrotec.odininstall.SdkTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import com.elrotec.install.AppConfig;
import com.elrotec.install.ChannelUrls;
import com.elrotec.install.InitCoordinator;
import com.elrotec.install.InstallHandler;
import com.elrotec.install.PersistentIdentity;
import com.elrotec.odininstall.data.ShareData;
import com.elrotec.odininstall.model.AppData;
import com.elrotec.odininstall.model.Error;
import com.elrotec.stubs.OdinServerStub;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OdinInstallTest {
    /**
     * The SDK and the server are given the same key and secret. The server answers 403 to any
     * request whose appKey or appSecret header differs, and wrongSecretEndsInErrorState depends on
     * that.
     */
    static final String KEY = "app-key-1";
    static final String SECRET = "secret-1";

    Context context;
    OdinServerStub server;
    /**
     * Each entry is {value, error} from one listener call. A blocking queue is used because the
     * calls come from other threads, and next() waits on it with a bound.
     */
    BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Passing true also clears the odin_config and odin_device prefs, so no install state
        // carries over from the previous test.
        SdkTestSupport.resetSdk(context, true);
        // The third argument makes the server's /init reply send the wake-up-stats header as true.
        server = new OdinServerStub(KEY, SECRET, true);
        // The SDK takes its endpoint base from this static field, so each test sets it before any
        // init.
        ChannelUrls.channelAppUrl = server.channelAppUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void copyToClipboard(String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
    }

    String clipboardText() {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // An empty string stands for both "no clip" and "a clip without text", so the check after
        // the clipboard is cleared passes either way.
        return clip == null || clip.getItemAt(0).getText() == null ? "" : clip.getItemAt(0).getText().toString();
    }

    /** Answers one endpoint with a plain 200 and this body, in place of the stand-in's reply. */
    void answerPlainly(String endpoint, String body) {
        // HttpServer rejects a second context on a path that is already taken, so the old one is
        // removed first. The new handler skips the key check and sends no wake-up-stats header.
        server.server.removeContext(OdinServerStub.PATH + endpoint);
        server.server.createContext(OdinServerStub.PATH + endpoint, exchange -> OdinServerStub.reply(exchange, 200, body));
    }

    AppData install() throws InterruptedException {
        OdinInstall.getInstall((data, error) -> results.add(new Object[]{data, error}));
        Object[] result = next(results);
        // A successful install must come with a null error; the caller gets the data alone.
        assertNull(result[1]);
        return (AppData) result[0];
    }

    @Test
    public void shareLinkAttributesTheInstallThatOpensIt() throws Exception {
        // The sharer's app reads its key and secret from the meta-data.
        SdkTestSupport.setMetaData(context, KEY, SECRET);
        // This call has no key or secret, so it reads them from the meta-data set just above.
        OdinInstall.init(context);
        // The sharer gives no channel, so the server builds the link with channelCode set to KEY
        // and bind set to the Base64 of "room=7".
        OdinInstall.getShareUrl("alice", "room=7", (share, error) -> results.add(new Object[]{share, error}));
        ShareData share = (ShareData) next(results)[0];
        assertEquals("alice", share.getUserId());
        String link = share.getLandingPageUrl();
        // The link's host is odinlink.cc, so the SDK treats an intent carrying it as its own.
        assertTrue(OdinInstall.isOdinIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));

        // A new device whose landing page copied the link installs the app.
        SdkTestSupport.resetSdk(context, true);
        // The server matches a share when its link appears anywhere in the clipboard text, so the
        // surrounding text does not hide it.
        copyToClipboard("open " + link);
        OdinInstall.init(context, KEY, SECRET);
        AppData installed = install();
        // The /init reply carries the share's channel and data, and also names alice as
        // channelUserId.
        assertEquals(KEY, installed.getChannel());
        assertEquals("room=7", installed.getData());
        // The clipboard is expected to be empty only after the main looper has run two seconds of
        // posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", clipboardText());

        OdinInstall.reportRegister("bob", "bob@example.com", "555", (upUserId, error) -> results.add(new Object[]{upUserId, error}));
        // The server names alice as the upline because the reported id matches a sharer's userId.
        assertEquals("alice", next(results)[0]);

        // A wake-up without a link asks the server from the clipboard.
        copyToClipboard(link);
        // With a null Uri there is no link to decode, so the SDK calls /rouse with the clipboard,
        // which again holds the link.
        OdinInstall.proxy.wakeUp((Uri) null, (data, error) -> results.add(new Object[]{data, error}));
        AppData roused = (AppData) next(results)[0];
        assertEquals(KEY, roused.getChannel());
        assertEquals("room=7", roused.getData());
    }

    @Test
    public void emptyInitBodyAndNonJsonReplyStillReachListeners() throws Exception {
        // An empty 200 reply to /init with no stats header must still leave the SDK initialised
        // and able to serve the calls that follow.
        answerPlainly("/init", "");
        OdinInstall.init(context, KEY, SECRET);
        OdinInstall.getShareUrl("alice", "x", (share, error) -> results.add(new Object[]{share, error}));
        Object[] shared = next(results);
        assertNull(shared[1]);
        // Even after the bare /init reply, the share link still carries channelCode=KEY.
        assertTrue(((ShareData) shared[0]).getLandingPageUrl().contains("channelCode=" + KEY));

        OdinInstall.reportRegister("bob", null, null, (upUserId, error) -> results.add(new Object[]{upUserId, error}));
        assertNull(next(results)[1]);
        // One stored user proves that the register report actually reached the server.
        assertEquals(1, server.users.size());

        // A reply body that is not JSON gives the listener null for both the upline and the error,
        // not a failure.
        answerPlainly("/register-report", "ok");
        OdinInstall.reportRegister("carol", null, null, (upUserId, error) -> results.add(new Object[]{upUserId, error}));
        Object[] registered = next(results);
        assertNull(registered[0]);
        assertNull(registered[1]);
    }

    @Test
    public void initNeedsKeyAndSecret() {
        try {
            // setUp put no meta-data in place, so a key-less init has nothing to read and throws.
            OdinInstall.init(context);
            fail("init without meta-data");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(OdinInstall.checkInit());
    }

    @Test
    public void beforeInitListenersGetNulls() {
        OdinInstall.getInstall((data, error) -> results.add(new Object[]{data, error}));
        OdinInstall.getShareUrl("alice", "x", (share, error) -> results.add(new Object[]{share, error}));
        OdinInstall.reportRegister("bob", null, null, (upUserId, error) -> results.add(new Object[]{upUserId, error}));
        // This test expects all three listeners to have been called before returning, each with
        // null value and null error, since no init was run.
        assertEquals(3, results.size());
        for (Object[] result : results) {
            assertNull(result[0]);
            assertNull(result[1]);
        }
        // Before init, getWakeUp claims no link and never calls its listener.
        assertFalse(OdinInstall.getWakeUp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://odinlink.cc/c")),
                (data, error) -> fail("called before init")));
    }

    @Test
    public void storedSuccessStartsWithoutRequest() throws Exception {
        OdinInstall.init(context, KEY, SECRET);
        // This first install stores a success in the prefs that the restart below reuses.
        install();
        // Passing false keeps the prefs, and stopping the server makes any network request fail.
        SdkTestSupport.resetSdk(context, false);
        server.stop();
        // Restarted as OdinInstallSdk builds the core, with a request already waiting while the
        // prefs load.
        FutureTask<SharedPreferences> loading = new FutureTask<>(
                () -> context.getSharedPreferences("odin_config", Context.MODE_PRIVATE));
        HandlerThread thread = new HandlerThread("restart");
        thread.start();
        InitCoordinator coordinator = new InitCoordinator();
        InstallHandler core = new InstallHandler(context, thread.getLooper(), coordinator, new PersistentIdentity(loading), new AppConfig());
        core.init(KEY);
        core.start();
        // A request to the stopped server would keep init running past this bound.
        core.checkInstall(3, (data, error) -> results.add(new Object[]{data, error}));
        // Waiting here makes sure the request is queued while the prefs are still pending, which
        // is the order being tested.
        while (coordinator.requestQueue.isEmpty()) {
            Thread.sleep(10);
        }
        // Only now do the prefs load; the queued request must then be answered from the stored
        // success.
        loading.run();
        Object[] result = next(results);
        assertNull(result[1]);
        // The stats flag comes from the stored config, because the earlier /init reply sent it as
        // true.
        assertTrue(core.config.isWakeupStatsEnabled());
    }

    @Test
    public void wrongSecretEndsInErrorState() throws Exception {
        OdinInstall.init(context, KEY, "wrong");
        OdinInstall.getInstall((data, error) -> results.add(new Object[]{data, error}));
        Error error = (Error) next(results)[1];
        // The server's 403 text must reach the listener inside the error message, with code -12.
        assertEquals(-12, error.getCode());
        assertTrue(error.getMessage(), error.getMessage().contains("appKey or appSecret is wrong"));
    }

    @Test
    public void getInstallWithoutAnswerInTimeIsError() throws Exception {
        // This is port 1 on loopback, where the test expects no server, so the connection fails.
        ChannelUrls.channelAppUrl = "http://127.0.0.1:1" + OdinServerStub.PATH;
        OdinInstall.init(context, KEY, SECRET);
        // The second argument bounds how long getInstall waits; with no answer in that time, the
        // error code expected is -2.
        OdinInstall.getInstall((data, error) -> results.add(new Object[]{data, error}), 1);
        assertEquals(-2, ((Error) next(results)[1]).getCode());
    }

    @Test
    public void odinLinksAreRecognised() throws Exception {
        OdinInstall.init(context, KEY, SECRET);
        for (String link : new String[]{"https://odinlink.cc/c", "https://a.ODININSTALL.io/x"}) {
            assertTrue(link, OdinInstall.isOdinIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        }
        // Look-alike hosts, a prefix on the host and a custom scheme must all be rejected.
        for (String link : new String[]{"https://odinlink.cc.example/c", "https://xodinlink.cc/c", "myapp:/c"}) {
            assertFalse(link, OdinInstall.isOdinIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        }
        // An intent without data is not an odin intent.
        assertFalse(OdinInstall.isOdinIntent(new Intent(Intent.ACTION_VIEW)));
    }

    @Test
    public void wakeUpLinkIsDecodedAndReported() throws Exception {
        OdinInstall.init(context, KEY, SECRET);
        // The bind is URL-safe Base64 without line wrapping, the same form the server uses for
        // share links.
        String bind = Base64.encodeToString("x=1".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://odinlink.cc/c?channelCode=ch1&bind=" + bind));
        assertTrue(OdinInstall.getWakeUp(intent, (data, error) -> results.add(new Object[]{data, error})));
        AppData woken = (AppData) next(results)[0];
        assertEquals("ch1", woken.getChannel());
        assertEquals("x=1", woken.getData());
        // The report is sent in the background, so the test polls for it, up to 100 times 100 ms.
        for (int i = 0; i < 100 && server.wakeUpReports("ch1") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, server.wakeUpReports("ch1"));

        // Another odin link only warns that it is invalid.
        OdinInstall.getWakeUp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://odinlink.cc/other")),
                (data, error) -> results.add(new Object[]{data, error}));
        // A link without channelCode and bind is claimed, but its listener gets null for both
        // value and error.
        Object[] invalid = next(results);
        assertNull(invalid[0]);
        assertNull(invalid[1]);
        assertFalse(OdinInstall.getWakeUp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/c")),
                (data, error) -> fail("called for a non-odin link")));
    }

    @Test
    public void wakeUpIsNotReportedWhenTheServerTurnsStatsOff() throws Exception {
        server.stop();
        // The new server sends the stats header as false on /init.
        server = new OdinServerStub(KEY, SECRET, false);
        ChannelUrls.channelAppUrl = server.channelAppUrl();
        OdinInstall.init(context, KEY, SECRET);
        OdinInstall.getWakeUp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://odinlink.cc/c?channelCode=ch2&bind=")),
                (data, error) -> results.add(new Object[]{data, error}));
        assertEquals("ch2", ((AppData) next(results)[0]).getChannel());
        // The absence of a report cannot be polled for, so the test waits a fixed second before
        // checking that none arrived.
        Thread.sleep(1000);
        assertEquals(0, server.wakeUpReports("ch2"));
    }
}
