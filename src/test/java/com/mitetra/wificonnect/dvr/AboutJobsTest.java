/*
 * Robolectric tests that drive the Mine tab of MainActivity, and the screens it and MineActivity
 * open, through real clicks. They then check started intents, dialogs, toasts, the clipboard and
 * files on disk. setUp resets shared app state before each test and pins the package version name.
 * The helpers open the tab, follow a started activity into a fully set-up instance, write fixture
 * files and poll for results of work finished off the main thread. Web pages are checked by
 * calling the installed WebViewClient's callbacks by hand, since the shadow WebView only records
 * the URL it is asked to load.
 */
package com.mitetra.wificonnect.dvr;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.mitetra.wificonnect.dvr.ui.activity.AboutActivity;
import com.mitetra.wificonnect.dvr.ui.activity.HelpActivity;
import com.mitetra.wificonnect.dvr.ui.activity.MineActivity;
import com.mitetra.wificonnect.dvr.ui.activity.PrivacyPolicyActivity;
import com.mitetra.wificonnect.dvr.ui.activity.SupportActivity;
import com.mitetra.wificonnect.dvr.ui.activity.UserAgreementActivity;
import com.mitetra.wificonnect.dvr.ui.view.X5WebView;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the Mine tab (AboutFragment) and the pages it and MineActivity open.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {
    /**
     * Its shadow is where the log tests look for the started share chooser.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Glide and DialogManager keep statics across tests; each test starts from a fresh app. */
    @Before
    public void setUp() throws Exception {
        CameraTestSupport.freshApp();
        Glide.tearDown();
        // Pins the version name so the version labels can be checked against a known value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "7.1.3";
    }

    private static View openMineTab(MainActivity main) {
        // Idling runs the fragment transaction that the tab click posts, so the fragment tagged
        // mine exists before it is looked up.
        main.findViewById(R.id.tab_mine).performClick();
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // results posted from background threads get delivered; the assertion fails if the
        // condition never holds.
        for (int i = 0; i < 500 && !ok; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the next intent the given activity started and checks its target class. It then
        // builds that activity with the same intent so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void mineTabShowsVersionAndSharesZippedLogsOnSeventhTap() throws Exception {
        // One log file gives the zip something to contain.
        write(new File(DvrModule.getLogPath(), "dvr_1.log"), "camera connected");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View mine = openMineTab(main);
        TextView version = mine.findViewById(R.id.tv_app_version);
        assertEquals("7.1.3", version.getText().toString());
        // The settings rows are hidden in the tab's version of the page.
        assertEquals(View.GONE, mine.findViewById(R.id.ll_mine_rows).getVisibility());

        // Seven taps on the version label start the log share.
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        // The loading dialog is up straight away, while the zipping runs off the main thread.
        assertTrue(DialogManager.curDialog.isShowing());
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda hand back the chooser it found.
        waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The dialog is gone by the time the chooser starts.
        assertNull(DialogManager.curDialog);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's last segment is the zip's name in the temp external files folder.
        File zip = new File(app.getExternalFilesDir("temp"), uri.getLastPathSegment());
        assertTrue(zip.getName().startsWith("log_"));
        try (ZipFile zf = new ZipFile(zip)) {
            assertTrue(zf.stream().anyMatch(e -> e.getName().endsWith("dvr_1.log")));
        }
    }

    /** The log share still goes out when the page is gone before it runs (the IO threads held till then). */
    @Test
    public void logShareOutlivesThePage() throws Exception {
        write(new File(DvrModule.getLogPath(), "dvr_1.log"), "camera connected");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View version = openMineTab(main.get()).findViewById(R.id.tv_app_version);
        CountDownLatch hold = new CountDownLatch(1);
        // Four tasks that wait on the latch; the page is destroyed before they are released.
        for (int i = 0; i < 4; i++) {
            ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        main.pause().stop().destroy();
        hold.countDown();
        // Passes only if the share starts after the page is gone.
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void tapStreakLapsesAfterPauseAndEmptyLogFolderSaysNoFile() throws Exception {
        new File(DvrModule.getLogPath()).mkdirs();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View version = openMineTab(main).findViewById(R.id.tv_app_version);
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        // A 600 ms idle is long enough to end the tap streak, so the seventh tap opens nothing.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        version.performClick();
        assertNull(DialogManager.curDialog);

        // This run counts the tap after the pause as its first, so six more reach seven.
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        // An empty log folder gives a toast, with no dialog and no share.
        waitFor(() -> "No log files".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DialogManager.curDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void supportCopiesEachContactToClipboard() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        openMineTab(main).findViewById(R.id.ll_support).performClick();
        SupportActivity support = follow(main, SupportActivity.class);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        ((TextView) support.findViewById(R.id.tv_support)).setText("help@test.invalid");
        // The text is changed before each tap, so the clipboard must hold the label's current text
        // rather than a fixed value.
        support.findViewById(R.id.iv_copy_support).performClick();
        assertEquals("help@test.invalid", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((TextView) support.findViewById(R.id.tv_mitetra)).setText("www.test.invalid");
        support.findViewById(R.id.iv_copy_mitetra).performClick();
        assertEquals("www.test.invalid", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast is posted, so the looper runs before the toast is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userAgreementLoadsItsUrlWithLoadingDialogUntilPageFinished() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        openMineTab(main).findViewById(R.id.ll_user_agreement).performClick();
        UserAgreementActivity page = follow(main, UserAgreementActivity.class);
        ShadowWebView web = shadowOf((X5WebView) page.findViewById(R.id.webview));
        // Checked through the shadow, which records the last URL without loading it.
        assertEquals("https://info.example/useragreement", web.getLastLoadedUrl());

        // Page callbacks are fired by hand: start shows the loading dialog, and finish hides it
        // and clears curDialog.
        web.getWebViewClient().onPageStarted(page.findViewById(R.id.webview), web.getLastLoadedUrl(), null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please wait…", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        web.getWebViewClient().onPageFinished(page.findViewById(R.id.webview), web.getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(DialogManager.curDialog);
    }

    @Test
    public void privacyPolicyLoadsAgreementUrlKeepsDialogOnErrorAndOpensOnlyWebLinks() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        openMineTab(main).findViewById(R.id.ll_privacy_policy).performClick();
        PrivacyPolicyActivity page = follow(main, PrivacyPolicyActivity.class);
        X5WebView view = page.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        // The privacy page loads the same agreement URL as the user agreement page.
        assertEquals("https://info.example/useragreement", web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();

        client.onPageStarted(view, web.getLastLoadedUrl(), null);
        // A main-frame host lookup error leaves the loading dialog showing and the page open.
        client.onReceivedError(view, mainFrameRequest(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertTrue(DialogManager.curDialog.isShowing());
        assertFalse(page.isFinishing());

        // Both links are taken over: a mail link is not loaded in the view, while a web link is
        // loaded in place.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:someone@test.invalid"));
        assertEquals("https://info.example/useragreement", web.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/terms"));
        assertEquals("http://127.0.0.1/terms", web.getLastLoadedUrl());
    }

    @Test
    public void mineActivityOpensHelpAndAboutAndClearsImageCache() throws Exception {
        MineActivity mineActivity = Robolectric.setupActivity(MineActivity.class);
        assertEquals("7.1.3", ((TextView) mineActivity.findViewById(R.id.tv_app_version)).getText().toString());
        ViewGroup rows = mineActivity.findViewById(R.id.ll_mine_rows);

        // Rows are picked by child position: 2 opens help, 4 opens about and 0 clears the image
        // cache.
        rows.getChildAt(2).performClick();
        HelpActivity help = follow(mineActivity, HelpActivity.class);
        assertEquals("Help", ((TextView) help.findViewById(R.id.toolbar_title)).getText().toString());
        rows.getChildAt(4).performClick();
        AboutActivity about = follow(mineActivity, AboutActivity.class);
        assertEquals("7.1.3", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());

        // A planted file in Glide's photo cache folder shows whether the disk cache really gets
        // cleared.
        File cached = new File(Glide.getPhotoCacheDir(app), "thumb.0");
        write(cached, "jpeg");
        rows.getChildAt(0).performClick();
        // btn_right confirms the clear, and the toast then arrives after background work.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> "Cache cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
    }

    /**
     * Stub request marked as main frame so the error counts for the page itself; its headers are
     * null.
     */
    private static WebResourceRequest mainFrameRequest() {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://info.example/useragreement");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
