/*
 * Tests the main screen's side screens under Robolectric. Each test starts ANavigation or the
 * target activity, clicks its buttons or options-menu items, captures the intents it would start,
 * and checks the dialogs, toasts and notifications that follow. Work that finishes asynchronously,
 * such as the update check and downloads served by StandInServer, is awaited with Device.waitFor
 * or a loop over main-looper tasks. setPublicFiles chooses the files that server returns and is
 * reset after every test. Settings and licence checks read the static Setting and Register state,
 * and the download tests read LimitCfg's counts and statuses.
 */
package mellerel.doc.reader.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvatia.android.config.LimitCfg;
import com.fenvatia.android.reader.ADownloadList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The main screen's side screens and menu: settings, help, buying, registration, the update check,
 * the download list with its receivers, and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
    private Context context;

    @Before
    public void setUp() {
        Device.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Without this reset, a version folder set by one test would still be served to the next.
        StandInServer.setPublicFiles(null);
    }

    @Test
    public void settingsChosenOnASettingAreThereAfterAFreshLoad() {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        nav.findViewById(R.id.btn_setting).performClick();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertEquals(ASetting.class.getName(), intent.getComponent().getClassName());

        ASetting setting = Robolectric.buildActivity(ASetting.class, intent).setup().get();
        assertEquals("Language: English", text(setting, R.id.tv_RegLan));
        setting.findViewById(R.id.btn_change).performClick();
        // Item 1 of the language list is French; the label changes once idle runs the click.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Language: French", text(setting, R.id.tv_RegLan));
        setting.findViewById(R.id.set_tb_blur_detection).performClick();
        setting.findViewById(R.id.set_tb_novice_guide).performClick();
        // menu() builds the options menu off screen: Menu.FIRST is OK, and Menu.FIRST + 1 is the
        // cancel used further down.
        assertEquals(setting.getString(R.string.set_menu_ok), menu(setting).findItem(Menu.FIRST).getTitle());
        shadowOf(setting).clickMenuItem(Menu.FIRST);
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // Forget what is in memory: the main screen reloads the file, and so does a fresh load.
        for (int i = 0; i < 2; i++) {
            // These in-memory values are the opposite of what was chosen, so the checks below pass
            // only if the saved file is read back.
            Setting.setSourceLanguage(0);
            Setting.setBlurDetection(false);
            Setting.setNoviceGuide(true);
            // Pass 0 hands the settings result to ANavigation, which reloads; pass 1 calls
            // Setting.load, which must report success.
            if (i == 0)
                shadowOf(nav).receiveResult(intent, Activity.RESULT_OK, null);
            else
                assertTrue(Setting.load());
            assertEquals(1, Setting.getSourceLanguage());
            assertTrue(Setting.isBlurDetectionOn());
            assertFalse(Setting.getNoviceGuide());
        }

        ASetting again = Robolectric.setupActivity(ASetting.class);
        // A new ASetting shows the saved language and toggle.
        assertEquals("Language: French", text(again, R.id.tv_RegLan));
        assertTrue(((ToggleButton) again.findViewById(R.id.set_tb_blur_detection)).isChecked());
        shadowOf(again).clickMenuItem(Menu.FIRST + 1);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        ASetting back = Robolectric.setupActivity(ASetting.class);
        // The back key is consumed and still returns RESULT_OK, unlike the cancel item, which
        // gives RESULT_CANCELED.
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
    }

    @Test
    public void helpPageLoadsWithItsTitleBackAndDone() throws Exception {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        nav.findViewById(R.id.btn_about).performClick();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        AAbout about = Robolectric.buildActivity(AAbout.class, intent).setup().get();
        WebView web = (WebView) about.findViewById(R.id.help_contents);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/help/en/bcr_android_help.htm", url);
        // The asset is opened directly to show that the loaded file exists and is the help page.
        String page = new String(about.getAssets().open(url.substring("file:///android_asset/".length())).readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(page.contains("<title>OCR Reader Help</title>"));

        // The stand-in WebView does not read the page: the test plays its load into the history.
        shadowOf(web).pushEntryToHistory(url);
        // onPageFinished copies the page title to the activity and enables back according to the
        // history: it is disabled on the first page.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(web.getTitle(), about.getTitle());
        assertFalse(about.findViewById(R.id.back_button).isEnabled());
        shadowOf(web).pushEntryToHistory("file:///android_asset/help/en/more.htm");
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertTrue(about.findViewById(R.id.back_button).isEnabled());
        // Back returns to the previous history entry.
        about.findViewById(R.id.back_button).performClick();
        assertEquals(url, web.getUrl());
        about.findViewById(R.id.done_button).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void buyScreenOpensTheOrderPageAndTheStore() {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        nav.findViewById(R.id.btn_market).performClick();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        ABuySoft buy = Robolectric.buildActivity(ABuySoft.class, intent).setup().get();
        assertEquals(buy.getString(R.string.buy_detail), text(buy, R.id.btn_buy_detail));
        assertEquals(buy.getString(R.string.buy_code), text(buy, R.id.btn_buy_code));

        buy.findViewById(R.id.btn_buy_code).performClick();
        Intent order = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        // The order page carries the device id with an R suffix; the licence dialog in another
        // test uses S.
        assertEquals("http://www.docreader.example/eng/market-ocrreader.htm?imei=" + Register.getDeviceId() + "R",
                order.getDataString());

        buy.findViewById(R.id.btn_buy_market).performClick();
        Intent store = shadowOf(buy).getNextStartedActivity();
        // The store intent is pinned to the com.android.vending package and searches for this
        // app's package name.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://search?q=pname:mellerel.doc.reader.eu", store.getDataString());

        nav.findViewById(R.id.btn_market_allsoft).performClick();
        // The navigation's all-apps button searches the store by publisher instead.
        assertEquals("market://search?q=pub:\"Example Apps Studio\"", shadowOf(nav).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAStoreBothStoreButtonsShowTheToast() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, as on a device without a store. Both buttons answer with
        // nav_no_market instead of opening the store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        nav.findViewById(R.id.btn_market_allsoft).performClick();
        assertEquals(nav.getString(R.string.nav_no_market), ShadowToast.getTextOfLatestToast());
        ABuySoft buy = Robolectric.setupActivity(ABuySoft.class);
        buy.findViewById(R.id.btn_buy_market).performClick();
        // Two toasts, one for each button.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(buy.getString(R.string.nav_no_market), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongLicenceGivesTheInvalidLicenceDialog() {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        assertEquals(nav.getString(R.string.reg_menu_title), menu(nav).findItem(1).getTitle());
        // Options item 1 opens the registration dialog, whose view shows the device id with an S
        // suffix.
        shadowOf(nav).clickMenuItem(1);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(nav.getString(R.string.reg_menu_register), shadowOf(tip).getTitle().toString());
        View view = shadowOf(tip).getView();
        assertTrue(texts(view).contains(Register.getDeviceId() + "S"));

        // Neutral opens the order page, negative a support mail whose text starts with the user
        // number, and positive checks the entered licence.
        tip.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent buy = shadowOf(nav).getNextStartedActivity();
        assertEquals("http://www.vendor.example/eng/market-ocrreader.htm?imei=" + Register.getDeviceId() + "S",
                buy.getDataString());

        shadowOf(nav).clickMenuItem(1);
        tip = ShadowAlertDialog.getLatestAlertDialog();
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent mail = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("UserNumber = " + Register.getDeviceId() + "S"));

        shadowOf(nav).clickMenuItem(1);
        tip = ShadowAlertDialog.getLatestAlertDialog();
        // 12345 is not a valid licence: a second dialog reports it, and no licence is saved.
        find(shadowOf(tip).getView(), EditText.class).setText("12345");
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(invalid != tip && invalid.isShowing());
        assertTrue(texts(shadowOf(invalid).getView()).contains(nav.getString(R.string.reg_dlg_invalid_license)));
        assertEquals("", Setting.getLicense());

        // ARegister repeats the check through its menu. Menu.FIRST validates, failing with an
        // error dialog and leaving the screen open; Menu.FIRST + 1 finishes the screen in trial
        // mode.
        ARegister reg = Robolectric.setupActivity(ARegister.class);
        assertEquals(Register.getDeviceId(), text(reg, R.id.reg_et_id));
        ((EditText) reg.findViewById(R.id.reg_et_license)).setText("12345");
        shadowOf(reg).clickMenuItem(Menu.FIRST);
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reg.getString(R.string.error), shadowOf(error).getTitle().toString());
        assertEquals(reg.getString(R.string.reg_dlg_invalid_license), shadowOf(error).getMessage().toString());
        assertFalse(reg.isFinishing());
        assertFalse(Register.isRegisted());
        assertEquals(reg.getString(R.string.reg_menu_try), menu(reg).findItem(Menu.FIRST + 1).getTitle());
        shadowOf(reg).clickMenuItem(Menu.FIRST + 1);
        assertTrue(reg.isFinishing());
        assertEquals(Register.MODE_TRY, Register.mMode);
    }

    @Test
    public void updateCheckShowsTheDialogForAHigherVersionAndTheToastOtherwise() throws Exception {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        assertEquals(nav.getString(R.string.update_soft_menu), menu(nav).findItem(2).getTitle());
        // Options item 2 runs the update check. With no public files set, it shows
        // update_soft_is_latest and its progress dialog is closed.
        shadowOf(nav).clickMenuItem(2);
        Device.waitFor(() -> nav.getString(R.string.update_soft_is_latest).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // versionFolder writes versionCode.txt with a list header and this package at version 2,
        // which the check treats as newer.
        StandInServer.setPublicFiles(versionFolder("mellerel.doc.reader.eu,2"));
        shadowOf(nav).clickMenuItem(2);
        // The check shows a ProgressDialog while it runs; waiting until the latest dialog is
        // something else reaches the update prompt.
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(nav.getString(R.string.update_soft_message), shadowOf(update).getMessage().toString());
        // With a store available, accepting opens the store's page for this package instead of
        // downloading.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pname:mellerel.doc.reader.eu", store.getDataString());
    }

    @Test
    public void withoutAStoreTheUpdateResumesItsDownloadWithARange() throws Exception {
        File folder = versionFolder("mellerel.doc.reader.eu,2");
        byte[] apk = new byte[400];
        // Each of the 400 bytes is its offset modulo 256, so every position's content is distinct
        // within 256.
        for (int i = 0; i < apk.length; i++)
            apk[i] = (byte) i;
        Files.write(new File(folder, "mellerel.doc.reader.eu.apk").toPath(), apk);
        StandInServer.setPublicFiles(folder);
        new File("/sdcard/mellerel").mkdirs();
        File tmp = new File("/sdcard/mellerel/mellerel.doc.reader.eu.apk.tmp");
        // A .tmp file holding the first 100 bytes is what an interrupted download leaves behind;
        // the download should resume after them.
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(apk, 0, 100);
        }
        // No store resolves, so accepting the update downloads the apk itself, and no activity is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        shadowOf(nav).clickMenuItem(2);
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(nav).getNextStartedActivity());
        File apkFile = new File("/sdcard/mellerel/mellerel.doc.reader.eu.apk");
        // Renamed from .tmp when complete, then dropped: not signed like the installed app.
        Device.waitFor(() -> !tmp.exists() && !apkFile.exists());
        // The first chunk is counted after the 100 bytes kept: 100 of 400.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("25.00%", ((ShadowProgressDialog) Shadow.extract(progress)).getMessage().toString());
        assertFalse(progress.isShowing());

        // Without a part kept, the server sends the whole file (200), written from its start.
        shadowOf(nav).clickMenuItem(2);
        // Waits past the check's ProgressDialog to the update prompt, as in the first round.
        Device.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog whole = ShadowDialog.getLatestDialog();
        Device.waitFor(() -> !whole.isShowing());
        // Starting from byte 0, the first progress shown is 0 of 400.
        assertEquals("0.00%", ((ShadowProgressDialog) Shadow.extract(whole)).getMessage().toString());

        // The download cannot take the place of a folder: the failure toast.
        new File(apkFile, "keep").mkdirs();
        shadowOf(nav).clickMenuItem(2);
        Device.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure toast is the only toast in this test, and the downloaded .tmp file is left
        // in place.
        Device.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(new File("/sdcard/mellerel/mellerel.doc.reader.eu.apk.tmp").isFile());
    }

    @Test
    public void aDownloadFromTheListIsRefusedOnItsCrc32() {
        // A save count of 30 makes the dictionary button show the save-limit dialog, whose
        // positive button opens ADownloadList.
        LimitCfg.setSaveCount(context, 30);
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        nav.findViewById(R.id.btn_load_dict).performClick();
        idle();
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(nav.getString(R.string.bizcard_edit_save_limit_msg), shadowOf(limit).getMessage().toString());
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertEquals(ADownloadList.class.getName(), intent.getComponent().getClassName());

        ADownloadList list = Robolectric.buildActivity(ADownloadList.class, intent).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.download_list);
        // The list has 11 apps. Row 9 is downloaded here, and clicking its action sets its status
        // to APP_STATUS_ADD.
        assertEquals(11, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(9, null, lv);
        assertEquals("挖财记账理财", ((TextView) row.findViewById(R.id.download_list_name)).getText().toString());
        row.findViewById(R.id.download_list_action).performClick();
        assertEquals(LimitCfg.APP_STATUS_ADD, LimitCfg.getAppStatus(context, "com.wacai365"));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        String error = "挖财记账理财  " + context.getString(R.string.download_receiver_error_msg);
        // For up to 30 s, main-looper tasks run one at a time so that the progress notification,
        // which is removed when the download fails, can be caught between tasks.
        long end = System.currentTimeMillis() + 30000;
        while (!error.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle())
                shadowOf(Looper.getMainLooper()).runOneTask();
            else
                sleep(10);
            Notification n = shadowOf(nm).getNotification("com.wacai365", R.drawable.download_icon_com_wacai365);
            if (n != null)
                shown = n;
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The captured notification's RemoteViews are inflated to read its title.
        View progress = shown.contentView.apply(context, null);
        assertEquals("挖财记账理财", ((TextView) progress.findViewById(R.id.notification_download_title)).getText().toString());
        // After the refusal the notification is gone, the cached apk deleted, and the status left
        // at APP_STATUS_ADD.
        assertNull(shadowOf(nm).getNotification("com.wacai365", R.drawable.download_icon_com_wacai365));
        assertFalse(new File(list.getCacheDir(), "com.wacai365.apk").exists());
        assertEquals(LimitCfg.APP_STATUS_ADD, LimitCfg.getAppStatus(context, "com.wacai365"));
    }

    @Test
    public void aDownloadThatTheServerLacksFailsWithItsToast() {
        ADownloadList list = Robolectric.setupActivity(ADownloadList.class);
        ListView lv = (ListView) list.findViewById(R.id.download_list);
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.download_list_action).performClick();
        // The server answers 404 with no body: the failure broadcast carries the size 0.
        String error = "美丽说  " + context.getString(R.string.download_receiver_error_msg);
        Device.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure leaves no download notification for the package.
        assertNull(shadowOf(nm).getNotification("com.meilishuo", R.drawable.download_icon_com_meilishuo));
    }

    @Test
    public void downloadNotificationCountsLargeFilesInPercent() {
        // The progress broadcast is sent by hand. packageName becomes the notification's tag and
        // id its id.
        Intent intent = new Intent("com.fenvatia.android.doc.reader.eu.UPGRADE_DOWNLOAD");
        intent.putExtra("appName", "big");
        intent.putExtra("packageName", "big.app");
        intent.putExtra("id", 5);
        intent.putExtra("max", 50000000);
        // progress × 100 would be 2,500,000,000, past Integer.MAX_VALUE, and 50% is still
        // expected.
        intent.putExtra("progress", 25000000);
        context.sendBroadcast(intent);
        idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification("big.app", 5);
        View view = n.contentView.apply(context, null);
        assertEquals("50%", ((TextView) view.findViewById(R.id.notification_download_progress_percent)).getText().toString());
    }

    @Test
    public void threeInstallsCountedLiftTheLimit() {
        LimitCfg.setSaveCount(context, 30);
        // With 30 saves and no counted installs, saving is not allowed.
        assertFalse(LimitCfg.haveSave(context));
        String[] apps = { "com.wacai365", "com.taobao.taobao", "viva.reader" };
        for (String app : apps) {
            // A paid download would set this status; the stand-in never serves the listed CRC32.
            LimitCfg.setAppStatus(context, app, LimitCfg.APP_STATUS_DONE);
        }
        // An app that was not downloaded through the list is not counted.
        LimitCfg.addApp(context, "com.meilishuo");
        installed("com.meilishuo");
        installed("com.other");
        installed(apps[0]);
        installed(apps[1]);
        // Only two of the four installs count, the two apps marked APP_STATUS_DONE; a counted
        // install moves that app's status to APP_STATUS_INSTALLED.
        assertEquals(2, LimitCfg.getDownloadCount(context));
        assertFalse(LimitCfg.haveSave(context));
        installed(apps[2]);
        assertEquals(3, LimitCfg.getDownloadCount(context));
        assertEquals(LimitCfg.APP_STATUS_INSTALLED, LimitCfg.getAppStatus(context, apps[0]));

        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        // The third counted install lifts the limit: the dictionary button now shows the OCR
        // options dialog instead of the save-limit one.
        nav.findViewById(R.id.btn_load_dict).performClick();
        idle();
        assertEquals("OCR Option:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        SecurityManager old = System.getSecurityManager();
        // Everything is allowed except exit, which throws with its status. A System.exit inside
        // onKeyDown then surfaces here instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(nav);
            assertEquals(nav.getString(R.string.exit_system), ShadowToast.getTextOfLatestToast());
            // 2.2 s is past the 2 s window, so the next back starts over with another toast.
            sleep(2200);
            back(nav);
            assertEquals(2, ShadowToast.shownToastCount());
            sleep(2200);
            back(nav);
            assertEquals(3, ShadowToast.shownToastCount());
            assertFalse(nav.isFinishing());
            String exit = null;
            try {
                // The fourth back comes within 2 s of the third and exits with status 0, with the
                // activity already finishing.
                back(nav);
            } catch (SecurityException e) {
                exit = e.getMessage();
            }
            assertEquals("exit 0", exit);
            assertTrue(nav.isFinishing());
        } finally {
            // Restored in finally so that later tests run without the exit trap.
            System.setSecurityManager(old);
        }
    }

    private void installed(String pkg) {
        // Robolectric registers the manifest's receivers with their actions only; the manifest's
        // filter also names the scheme "package", which the system's PACKAGE_ADDED carries.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && !w.intentFilter.hasDataScheme("package"))
                w.intentFilter.addDataScheme("package");
        }
        // package:<name> is the data the system's PACKAGE_ADDED carries; idle then delivers it to
        // the receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
    }

    private static void back(Activity a) {
        // onKeyDown is called directly so that any System.exit it makes reaches the caller.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Menu menu(Activity a) {
        Menu menu = new RoboMenu(a);
        // RoboMenu lets onCreateOptionsMenu add items whose titles can be read without showing a
        // menu.
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    private static File versionFolder(String line) throws Exception {
        File dir = Files.createTempDirectory("publicfiles").toFile();
        // The file holds a header line and then the given line, each ending in a newline.
        Files.write(new File(dir, "versionCode.txt").toPath(), ("list,\n" + line + "\n").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texts(View v) {
        // Each TextView adds its text plus a newline, depth first, and a ViewGroup adds its
        // children's. contains() can then find a text anywhere in a dialog.
        if (v instanceof TextView)
            return ((TextView) v).getText().toString() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Returns the first match in depth-first order, or null when none is found.
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrows the interrupt unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
