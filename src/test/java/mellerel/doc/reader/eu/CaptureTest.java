/*
 * Drives ACapture through its three modes (0 leads to NoteEditor, 1 to ARectDict, 2 to ACamDict)
 * and the live scan of CaptureActivity under Robolectric, with the picture each camera returns
 * chosen through the "camera.picture" system property that picture() sets. Each test writes an
 * image of printed text, opens a screen through the main screen's capture list or directly with an
 * "isdirectly" extra, and fires the surface callbacks by hand so the camera opens. Work on real
 * worker threads is awaited with Device.waitFor or waitForStart, which keep running the main
 * looper while polling.
 */
package mellerel.doc.reader.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvatia.android.config.LimitCfg;
import com.ixletra.Helper.ImagedbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The camera capture (ACapture) in its three modes and the live scan (CaptureActivity), with the
 * camera stand-in taking the pictures and frames.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    @Before
    public void setUp() throws Exception {
        // Every test starts with mounted storage, ample free space and empty app folders; tests
        // that need another storage state change it afterwards.
        Device.setUp();
        // A new process: CameraManager keeps its application and camera in a static.
        field(CameraManager.class, "sCameraManager").set(null, null);
    }

    @Test
    public void shutterInMode0RecognisesTheTextAndNoteEditorSavesIt() throws Exception {
        // Each string gives Pictures.text a position and a line of text; two lines far apart let
        // the test check that both reach the result.
        picture("printed.jpg", 1400, 500, "60,180,The quick brown fox", "60,360,jumps over the lazy dog");
        ACapture capture = fromMainScreen(0);
        // The shutter recognizes off the main thread, so the editor's start is awaited, not
        // checked at once.
        capture.findViewById(R.id.shutter_button_ocr).performClick();
        Intent editor = waitForStart(capture);
        assertEquals(NoteEditor.class.getName(), editor.getComponent().getClassName());
        String text = editor.getStringExtra("ocr_result");
        assertTrue(text, text.contains("quick brown fox") && text.contains("lazy dog"));
        assertProgressClosed();

        String path = editor.getStringExtra("file_path");
        assertNull(recognised(path)); // and the database is made before the editor's thread saves
        // Building the editor is what leads to the row; its note field must show the recognized
        // text unchanged, and the row is then polled for because it appears later.
        NoteEditor note = Robolectric.buildActivity(NoteEditor.class, editor).setup().get();
        assertEquals(text, ((TextView) note.findViewById(R.id.note)).getText().toString());
        Device.waitFor(() -> recognised(path) != null);
        assertEquals(text, recognised(path));
        // Mode 0 keeps the shot at its full width of 1400.
        assertEquals(1400, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void mode1SavesAndShrinksThePictureForARectDictAndTheReturnRestartsTheMode() throws Exception {
        // A 2000 by 800 shot, a ratio of 2.5.
        picture("wide.jpg", 2000, 800, "60,300,The quick brown fox");
        ACapture capture = fromMainScreen(1);
        capture.findViewById(R.id.shutter_button_ocr).performClick();
        Intent rect = waitForStart(capture);
        assertEquals(ARectDict.class.getName(), rect.getComponent().getClassName());
        assertTrue(rect.getBooleanExtra("camera_save", false));
        assertProgressClosed();
        // The saved shot counts once toward LimitCfg's save count.
        assertEquals(1, LimitCfg.getSaveCount(capture));
        Bitmap saved = BitmapFactory.decodeFile(rect.getStringExtra("file_path"));
        // 2000 x 800 shrunk to 1600 x 640 is a factor of 0.8 on both sides, so the ratio 2.5 is
        // kept; ARectDict then loads that shrunk file at width 1600.
        assertEquals(1600, saved.getWidth());
        assertEquals(640, saved.getHeight());
        ARectDict dict = Robolectric.buildActivity(ARectDict.class, rect).setup().get();
        assertFalse(dict.isFinishing());
        assertEquals(1600, dict.mBitmap.getWidth());

        // Returning RESULT_OK from ARectDict finishes the capture screen, releases the camera and
        // starts a fresh ACapture in the same mode 1.
        shadowOf(capture).receiveResult(rect, Activity.RESULT_OK, null);
        assertTrue(capture.isFinishing());
        assertTrue(camera().isReleased());
        Intent again = shadowOf(capture).getNextStartedActivity();
        assertEquals(ACapture.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("isdirectly", -1));
    }

    @Test
    public void theCameraKeyInMode2SavesThePictureForACamDict() throws Exception {
        picture("word.jpg", 1400, 500, "60,300,house");
        ACapture capture = fromMainScreen(2);
        // Mode 2 answers the hardware camera key; unlike mode 1 its saved picture keeps the width
        // of 1400.
        key(capture, KeyEvent.KEYCODE_CAMERA);
        Intent cam = waitForStart(capture);
        assertEquals(ACamDict.class.getName(), cam.getComponent().getClassName());
        assertTrue(cam.getBooleanExtra("camera_save", false));
        assertEquals(1400, BitmapFactory.decodeFile(cam.getStringExtra("file_path")).getWidth());
        assertProgressClosed();
    }

    @Test
    public void theFlashChoiceIsSavedAndSetOnTheCamera() throws Exception {
        picture("printed.jpg", 1400, 500, "60,180,The quick brown fox");
        // Built without surfaceCreated, so no camera is open when the flash button is clicked.
        ACapture capture = Robolectric.buildActivity(ACapture.class, mode(0)).setup().get();
        // No camera open yet: no flash to choose.
        capture.findViewById(R.id.flash_button_ocr).performClick();
        assertEquals(capture.getString(R.string.cap_camera_flash_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // surfaceCreated opens the camera, whose flash starts at "auto".
        surfaceCreated(capture, R.id.preview_camera_view);
        assertEquals("auto", StandInCamera.getOpenedCamera().getParameters().getFlashMode());
        capture.findViewById(R.id.flash_button_ocr).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.capture_flash_list);
        assertEquals(3, list.getAdapter().getCount());
        // Item 1 of the three modes is "on"; choosing it closes the popup, stores it through
        // Global and sets it on the open camera at once.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertFalse(popup.isShowing());
        assertEquals("on", Global.getFlashMode(capture));
        assertEquals("on", StandInCamera.getOpenedCamera().getParameters().getFlashMode());

        // The next screen opens the camera with the saved choice.
        capture(0);
        assertEquals("on", StandInCamera.getOpenedCamera().getParameters().getFlashMode());
    }

    @Test
    public void withoutStorageTheShutterIsDisabledWithItsTip() throws Exception {
        picture("printed.jpg", 1400, 500, "60,180,The quick brown fox");
        // With storage unmounted the shutter is disabled and the tip reads no_storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ACapture capture = capture(0);
        assertFalse(capture.findViewById(R.id.shutter_button_ocr).isEnabled());
        assertEquals(capture.getString(R.string.no_storage), tip(capture));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted again, but with 100 free of 1000 blocks against Device.setUp's 500000 of
        // 1000000, so the screen reports a full card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        capture = capture(0);
        assertFalse(capture.findViewById(R.id.shutter_button_ocr).isEnabled());
        assertEquals(capture.getString(R.string.cap_sdcard_full), tip(capture));
        // A click on the disabled shutter takes no shot: the preview keeps running and the save
        // count stays 0.
        capture.findViewById(R.id.shutter_button_ocr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera().isPreviewing());
        assertEquals(0, LimitCfg.getSaveCount(capture));
    }

    @Test
    public void atTheSaveLimitTheShutterOffersTheLimitDialogInsteadOfAShot() throws Exception {
        picture("printed.jpg", 1400, 500, "60,180,The quick brown fox");
        // With the count set to 30 the shutter shows the limit dialog instead of shooting, the
        // preview keeps running and the count is unchanged.
        LimitCfg.setSaveCount(RuntimeEnvironment.getApplication(), 30);
        ACapture capture = capture(0);
        capture.findViewById(R.id.shutter_button_ocr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals(capture.getString(R.string.bizcard_edit_save_limit_msg),
                shadowOf(limit).getMessage().toString());
        assertTrue(camera().isPreviewing());
        assertEquals(30, LimitCfg.getSaveCount(capture));
    }

    @Test
    public void blurDetectionRejectsABlurredShotAndRestartsThePreview() throws Exception {
        // Blur detection is switched on and saved before the screen is opened.
        Setting.setBlurDetection(true);
        Setting.save();
        File sharp = picture("printed.jpg", 1400, 500, "60,180,The quick brown fox");
        // Shrinking the sharp picture tenfold to 140 x 50 and scaling it back to 1400 x 500 keeps
        // its size but smears the text, which the detection must reject.
        Bitmap small = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(sharp.getPath()), 140, 50, true);
        File blurred = new File(sharp.getParentFile(), "blurred.jpg");
        FileOutputStream out = new FileOutputStream(blurred);
        Bitmap.createScaledBitmap(small, 1400, 500, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        System.setProperty("camera.picture", blurred.getPath());

        ACapture capture = capture(1);
        capture.findViewById(R.id.shutter_button_ocr).performClick();
        // Rejection is complete once the preview runs again with no autofocus pending; then only
        // the blur toast shows, with no dialog and no next screen.
        Device.waitFor(() -> camera().isPreviewing() && !camera().hasRequestedAutoFocus());
        assertEquals(capture.getString(R.string.gal_dialog_blur_pic), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(capture).peekNextStartedActivity());

        // A sharp picture passes, and the shutter works again.
        System.setProperty("camera.picture", sharp.getPath());
        // The sharp picture makes the same shutter lead to ARectDict, so a rejection leaves the
        // screen able to shoot.
        capture.findViewById(R.id.shutter_button_ocr).performClick();
        assertEquals(ARectDict.class.getName(), waitForStart(capture).getComponent().getClassName());
    }

    @Test
    public void cancelUnderTheProgressDialogRestartsTheCameraWithoutTheEditor() throws Exception {
        picture("printed.jpg", 1400, 500, "60,180,The quick brown fox", "60,360,jumps over the lazy dog");
        ACapture capture = capture(0);
        capture.findViewById(R.id.shutter_button_ocr).performClick();
        // The progress dialog appears only after the shot, so the test waits until it is showing.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button cancels: the screen finishes, the camera is released and
        // ACapture restarts in mode 0.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertTrue(capture.isFinishing());
        assertTrue(camera().isReleased());
        Intent again = shadowOf(capture).getNextStartedActivity();
        assertEquals(ACapture.class.getName(), again.getComponent().getClassName());
        assertEquals(0, again.getIntExtra("isdirectly", -1));

        ((Thread) field(ACapture.class, "rThread").get(capture)).join(30000);
        // Once the recognition thread rThread has ended, idling delivers anything it posted; a
        // cancelled run must start no editor.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(capture).getNextStartedActivity());
    }

    @Test
    public void theNoviceGuideHidesOnTapOrBackAndStaysHidden() throws Exception {
        picture("printed.jpg", 1400, 500, "60,180,The quick brown fox");
        ACapture capture = capture(0);
        View guide = capture.findViewById(R.id.capturedict_novice_guide_relativeLayout);
        // The guide shows on the first capture screen.
        assertEquals(View.VISIBLE, guide.getVisibility());
        capture.findViewById(R.id.capturedict_novice_guide_imageView).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // Setting.load returning true with the flag read back off means the hidden state was
        // saved, so the next screen opens without the guide.
        assertTrue(Setting.load() && !Setting.getNoviceGuide());
        capture = capture(0);
        assertEquals(View.GONE, capture.findViewById(R.id.capturedict_novice_guide_relativeLayout).getVisibility());

        // Back hides it too; only the next Back closes the screen and frees the camera.
        Setting.setNoviceGuide(true);
        // The flag is turned back on so the guide shows for the Back-key case.
        Setting.save();
        capture = capture(0);
        guide = capture.findViewById(R.id.capturedict_novice_guide_relativeLayout);
        key(capture, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(Setting.load() && !Setting.getNoviceGuide());
        // The first Back only hides the guide; the screen stays and keeps its camera.
        assertFalse(capture.isFinishing());
        assertFalse(camera().isReleased());
        key(capture, KeyEvent.KEYCODE_BACK);
        assertTrue(capture.isFinishing());
        assertTrue(camera().isReleased());
    }

    @Test
    public void withoutACameraBothScreensSaySoAndClose() throws Exception {
        // The app folders, emptied by Device.setUp, are made again; with camera.picture cleared
        // both screens are expected to report cap_hasnot_camera and finish.
        Global.makeDir();
        System.clearProperty("camera.picture");
        String none = RuntimeEnvironment.getApplication().getString(R.string.cap_hasnot_camera);
        ACapture capture = capture(0);
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());

        // Reset so the second check cannot pass on ACapture's earlier toast.
        ShadowToast.reset();
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        surfaceCreated(scan, R.id.preview_view);
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void theLiveScanShowsTheWordItsBoxAndItsTranslation() throws Exception {
        Global.makeDir(); // as the app's start makes them; only the app opens the live scan
        // The picture is the display's size, so the point (width/2, height/4) checked against the
        // box lies inside it.
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        // The scan looks for the word at the middle of the frame, a quarter down.
        picture("scan.jpg", width, height, (width / 2 - 80) + "," + (height / 4 + 22) + ",house");
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ToggleButton toggle = (ToggleButton) scan.findViewById(R.id.set_tb_language);
        toggle.performClick(); // English to Chinese
        surfaceCreated(scan, R.id.preview_view);
        TextView word = (TextView) scan.findViewById(R.id.contents_strtext_view);
        Device.waitFor(() -> word.getText().toString().contains("house"));
        assertEquals("house", word.getText().toString().trim());
        Rect box = scan.mHandler.mRect;
        // The box must hold the point the scan looks at and be narrower than three quarters of the
        // width, so it frames the word rather than the frame.
        assertTrue(box.toString(), box.contains(width / 2, height / 4) && box.width() < width * 3 / 4);
        ListView rows = (ListView) ((LinearLayout) scan.findViewById(R.id.contents_view)).getChildAt(0);
        // One dictionary row for the single word: the word in brackets followed by its
        // translation.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("[house]房子", rows.getAdapter().getItem(0));

        // The row and the search button search the web for the word.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Tapping the row starts a web search whose query is the word.
        Intent search = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("house", search.getStringExtra(SearchManager.QUERY));
        View button = scan.findViewById(R.id.mng_btn_search);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The button's query is compared after trim, as the word view's text is.
        assertEquals("house", shadowOf(scan).getNextStartedActivity().getStringExtra(SearchManager.QUERY).trim());

        // The scan goes on over several results, each restarting it after 500 ms.
        for (int i = 0; i < 3; i++) {
            // Clearing the word lets each pass see a new result; the looper advances in 100 ms
            // steps so the 500 ms restart delay can elapse.
            word.setText("");
            Device.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return word.getText().toString().contains("house");
            });
        }

        // Back after a result scans again instead of closing: pressed right after the result,
        // inside its 500 ms, and while the next frame is being decoded.
        for (long after : new long[] { 0, 250, 520, 0 }) {
            // The delays 0, 250, 520 and 0 ms press Back right on the result, inside the 500 ms
            // wait and after the restart while a frame decodes; each time the screen must stay and
            // find the word again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after));
            word.setText("");
            key(scan, KeyEvent.KEYCODE_BACK);
            assertFalse(scan.isFinishing());
            Device.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return word.getText().toString().contains("house");
            });
        }

        // Coming back from the search starts a new scan.
        shadowOf(scan).receiveResult(search, Activity.RESULT_CANCELED, null);
        // A result from the search, even RESULT_CANCELED, finishes the screen and starts a new
        // CaptureActivity.
        assertTrue(scan.isFinishing());
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromChineseToEnglishTheSearchButtonSearchesTheWordAndTheScreenReleasesItsEngines() throws Exception {
        Global.makeDir();
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        picture("scan.jpg", width, height, (width / 2 - 80) + "," + (height / 4 + 22) + ",house");
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity scan = controller.get();
        // Left as loaded, the toggle is checked, the Chinese to English direction.
        assertTrue(((ToggleButton) scan.findViewById(R.id.set_tb_language)).isChecked());
        surfaceCreated(scan, R.id.preview_view);
        TextView word = (TextView) scan.findViewById(R.id.contents_strtext_view);
        Device.waitFor(() -> word.getText().toString().contains("house"));
        scan.findViewById(R.id.mng_btn_search).performClick();
        assertEquals("house", shadowOf(scan).getNextStartedActivity().getStringExtra(SearchManager.QUERY).trim());
        // Running the lifecycle down to destroy must drop the dictionary engine, leaving mCamDict
        // null.
        controller.pause().stop().destroy();
        assertNull(scan.mCamDict);
    }

    @Test
    public void theLanguageToggleIsSavedRemakesTheEnginesAndClearsTheResult() throws Exception {
        // Language 1 shows the toggle unchecked with eng_chs; a click checks it, shows chs_eng,
        // saves language 0, builds a new CamDictEngine and hides the old result.
        Setting.setTranLanguage(1);
        Setting.save();
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ToggleButton toggle = (ToggleButton) scan.findViewById(R.id.set_tb_language);
        assertFalse(toggle.isChecked());
        assertEquals(scan.getString(R.string.eng_chs), toggle.getText().toString());
        CamDictEngine engine = scan.mCamDict;
        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertEquals(scan.getString(R.string.chs_eng), toggle.getText().toString());
        assertTrue(Setting.load());
        assertEquals(0, Setting.getTranLanguage());
        assertNotSame(engine, scan.mCamDict);
        assertEquals(View.GONE, scan.findViewById(R.id.result_view).getVisibility());
    }

    /** The progress dialog of the shot was shown and is closed. */
    private static void assertProgressClosed() {
        // A dialog of another type, or one still showing, fails the check.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
    }

    private static ShadowCamera camera() {
        return shadowOf(StandInCamera.getOpenedCamera());
    }

    /**
     * Reads the recognized-text column of the row for path, or null when the database has no such
     * row.
     */
    private static String recognised(String path) {
        ImagedbUtil db = new ImagedbUtil(RuntimeEnvironment.getApplication()).open();
        Cursor c = db.getCursorArgs(new String[] { db.getRECOG() }, new String[] { path });
        String text = c.getCount() > 0 ? c.getString(0) : null;
        c.close();
        db.close();
        return text;
    }

    private static String tip(Activity activity) {
        // The tip must be visible, so a hidden tip fails instead of giving its old text.
        TextView tip = (TextView) activity.findViewById(R.id.cap_tip_textview);
        assertEquals(View.VISIBLE, tip.getVisibility());
        return tip.getText().toString();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // Reflection reaches private members such as CameraManager's static instance and
        // ACapture's rThread.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Presses and releases a key on the screen. */
    private static void key(Activity activity, int code) {
        // Down then up, then an idle so posted work has run before the caller checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a picture of printed text and makes it what the camera sees. */
    private static File picture(String name, int width, int height, String... lines) throws Exception {
        // Files go under target/camera; setting the property makes later shots return this file
        // until it is changed.
        File file = Pictures.text(new File("target/camera/" + name).getAbsoluteFile(), width, height, lines);
        System.setProperty("camera.picture", file.getPath());
        return file;
    }

    private static Intent mode(int mode) {
        // "isdirectly" carries the capture mode 0, 1 or 2.
        return new Intent(RuntimeEnvironment.getApplication(), ACapture.class).putExtra("isdirectly", mode);
    }

    /** The main screen's capture button, then the mode chosen in its list. */
    private static ACapture fromMainScreen(int mode) {
        ANavigation main = Robolectric.setupActivity(ANavigation.class);
        main.findViewById(R.id.btn_cap_dict).performClick();
        // The index clicked in the capture list is the mode; the started intent is then built as a
        // real activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ACapture.class.getName(), intent.getComponent().getClassName());
        ACapture capture = Robolectric.buildActivity(ACapture.class, intent).setup().get();
        surfaceCreated(capture, R.id.preview_camera_view);
        return capture;
    }

    /** Opens the capture screen in the given mode. */
    private static ACapture capture(int mode) {
        ACapture capture = Robolectric.buildActivity(ACapture.class, mode(mode)).setup().get();
        surfaceCreated(capture, R.id.preview_camera_view);
        return capture;
    }

    /** Robolectric's SurfaceView never makes its surface: tell the screen's callbacks. */
    private static void surfaceCreated(Activity activity, int id) {
        SurfaceView view = (SurfaceView) activity.findViewById(id);
        // Each callback on the fake holder gets surfaceCreated, which opens the camera; the idle
        // then runs what the preview posted.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to start another and returns its intent. */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // Peeks until an intent exists, then takes it, so later checks see only newer starts.
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
