/*
 * Robolectric tests drive the main screen's load flow and the note editor's jobs. The load flow
 * runs from the load button, through the OCR mode dialog and the picker chooser, to the returned
 * picture. The tests then check which screen the worker threads open and with which extras. Each
 * test starts from Device.setUp and a fresh Gallery provider under the "media" authority, so
 * gallery rows never carry over between tests. The helpers work in order: load hands the picked
 * picture back, started waits for the activity the worker opens, and saved waits until the
 * editor's saved field turns true.
 */
package mellerel.doc.reader.eu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvatia.android.config.LimitCfg;
import com.fenvatia.android.reader.ADownloadList;
import com.ixletra.Helper.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The OCR engine stand-ins, the main screen's "load" job up to NoteEditor, and NoteEditor's jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadPictureTest {
    /**
     * Two comma-separated entries passed to Pictures.text for every picture; the OCR assertions
     * below look for "quick brown fox" and "lazy dog" from these lines, so the words here and
     * those checks must change together.
     */
    private static final String[] TEXT = { "60,180,The quick brown fox", "60,360,jumps over the lazy dog" };

    /** The gallery: MediaStore rows by id, each {MIME type, path}. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so tests can fill it while Robolectric creates the provider instance itself;
         * keyed by the last path segment of the queried URI and cleared in setUp before each test.
         */
        static final Map<String, String[]> ROWS = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns; an id with no row yields an empty
            // cursor, which the toast test expects to end in pic_must_be_jpeg.
            MatrixCursor cursor = new MatrixCursor(columns);
            String[] row = ROWS.get(uri.getLastPathSegment());
            if (row != null) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Only the MIME_TYPE column gets the type; every other requested column gets
                    // the path, so querying {MIME_TYPE, _data} on id "7" gives {"image/jpeg",
                    // "/sdcard/DCIM/page.jpg"}.
                    values[i] = MediaStore.Images.Media.MIME_TYPE.equals(columns[i]) ? row[0] : row[1];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The tests only read through query; the other overrides return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Device.setUp runs first, then the rows are emptied and the provider is registered under
        // "media", the authority that MediaStore content URIs use.
        Device.setUp();
        Gallery.ROWS.clear();
        Robolectric.buildContentProvider(Gallery.class).create("media");
    }

    private static File picture(String name, int width, int height) throws Exception {
        // The name matters: managed and thumbnail paths asserted later derive from it, e.g.
        // page.jpg gives Global.completeManagePath("page.jpg") and thumb_page.jpg.
        return Pictures.text(new File("/sdcard/DCIM/" + name), width, height, TEXT);
    }

    private static Uri galleryRow(String id, String mime, File file) {
        Gallery.ROWS.put(id, new String[] { mime, file.getPath() });
        // The id becomes the last segment of the external images URI, which is the key
        // Gallery.query looks up, so galleryRow("7", ...) resolves to the given file.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static void idle() {
        // Runs pending main-looper tasks so toasts, dialogs and starts posted from worker threads
        // reach the shadows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks "load", picks the OCR mode and hands the picked picture back to the main screen. */
    private static void load(ANavigation nav, int mode, Uri picked) {
        // Order matters: this click opens the mode dialog, the item click at position mode starts
        // the chooser with request code 1, and only then can the result be handed back.
        nav.findViewById(R.id.btn_load_dict).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
        ShadowActivity.IntentForResult chooser = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        // The chooser must also be the next plain started activity; getNextStartedActivity
        // consumes it, so started() later sees only what the worker opens.
        assertEquals(chooser.intent, shadowOf(nav).getNextStartedActivity());
        // The real pick intent is wrapped in EXTRA_INTENT and must ask for any image and carry the
        // mode as isdirectly; below, mode 0 leads to NoteEditor, 1 to ARectDict and 2 to ACamDict.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(mode, pick.getIntExtra("isdirectly", -1));
        // The picked URI returns as the data of an OK result for the chooser intent.
        shadowOf(nav).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Waits (at most 60 s) for the activity that nav's worker threads start. */
    private static Intent started(Activity activity) {
        // Polling is needed because the next screen is started off the main thread; peek leaves
        // the intent queued so the following get returns and consumes it.
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The extras that the Auto load hands to NoteEditor, for a picture copied into the gallery. */
    private static Intent editorIntent(File src, String text) {
        // The extras match the four checked in the Auto load test, so editor tests can start
        // NoteEditor without running the load flow.
        Global.makeDir();
        return new Intent(RuntimeEnvironment.getApplication(), NoteEditor.class)
                .putExtra("Directboolean", true)
                .putExtra("file_path", Global.completeManagePath(src.getName()))
                .putExtra("src_path", src.getPath())
                .putExtra("ocr_result", text);
    }

    /** Waits (at most 30 s) until the editor has saved the picture. */
    private static NoteEditor saved(NoteEditor editor) {
        // Reads NoteEditor's private saved field by reflection; the cast expects a Boolean there.
        Device.waitFor(() -> (Boolean) ReflectionHelpers.getField(editor, "saved"));
        return editor;
    }

    @Test
    public void ocrReaderReadsTwoPrintedLines() throws Exception {
        File file = picture("lines.jpg", 1400, 500);
        // getocr takes the raw JPEG bytes; the text is also the assertion message so a miss shows
        // what was read.
        String text = new OcrReader().getocr(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains("quick brown fox"));
        assertTrue(text, text.contains("over the lazy dog"));
    }

    @Test
    public void autoLoadFromTheGalleryEndsInTheEditorAndTheDatabase() throws Exception {
        File src = picture("page.jpg", 1400, 500);
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        // Mode 0 with a gallery URI, so the screen must resolve id 7 through Gallery.query to the
        // DCIM file.
        load(nav, 0, galleryRow("7", "image/jpeg", src));
        // The loading dialog is checked right after the result is handed back, while the worker
        // still runs.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertEquals(nav.getString(R.string.file_progressbar_load_title), shadowOf(loading).getTitle());

        Intent intent = started(nav);
        assertEquals(NoteEditor.class.getName(), intent.getComponent().getClassName());
        // The picture is copied under the managed directory keeping its name, while src_path keeps
        // the original DCIM path.
        String managed = Global.completeManagePath("page.jpg");
        assertEquals(managed, intent.getStringExtra("file_path"));
        assertEquals(src.getPath(), intent.getStringExtra("src_path"));
        assertTrue(intent.getBooleanExtra("Directboolean", false));
        String text = intent.getStringExtra("ocr_result");
        assertTrue(text, text.contains("quick brown fox") && text.contains("lazy dog"));
        // By the time the editor intent is seen, the latest dialog has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The editor is built from the worker's own intent; once saved, the note shows the OCR
        // text, the managed copy matches the source byte for byte, thumb_page.jpg is non-empty and
        // the database row for the managed path holds that text.
        NoteEditor editor = saved(Robolectric.buildActivity(NoteEditor.class, intent).setup().get());
        assertEquals(text, ((EditText) editor.findViewById(R.id.note)).getText().toString());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(managed).toPath()));
        assertTrue(new File(Global.completeManageThumb("thumb_page.jpg")).length() > 0);
        assertEquals(text, Util.instance().checkOcr(editor, managed));
    }

    @Test
    public void rectangularAndLineModesHandThePictureOnShrunkToFit() throws Exception {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        // 1500x1300 is taller than the 1200 limit checked below, so this picture must be shrunk
        // into tmp_src.jpg.
        File big = picture("IMG_1.JPG", 1500, 1300);
        load(nav, 1, Uri.fromFile(big));
        Intent rect = started(nav);
        assertEquals(ARectDict.class.getName(), rect.getComponent().getClassName());
        String shrunk = Global.completeImagePath("tmp_src.jpg");
        assertEquals(shrunk, rect.getStringExtra("file_path"));
        // src_path names the managed copy here, while file_path points at the shrunk temporary
        // file.
        assertEquals(Global.completeManagePath("IMG_1.JPG"), rect.getStringExtra("src_path"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels.
        BitmapFactory.decodeFile(shrunk, size);
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth <= 1600 && size.outHeight <= 1200);
        // Fitting 1500x1300 into 1600x1200 scales by 1200/1300, about 0.923, giving about
        // 1384x1200; the lower bounds 1380 and 1195 allow rounding but reject a coarser cut such
        // as halving.
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth >= 1380 && size.outHeight >= 1195);

        // 1400x500 already fits, so line mode passes the original DCIM file itself as file_path.
        File small = picture("line.jpg", 1400, 500);
        load(nav, 2, Uri.fromFile(small));
        Intent line = started(nav);
        assertEquals(ACamDict.class.getName(), line.getComponent().getClassName());
        assertEquals(small.getPath(), line.getStringExtra("file_path"));
        assertEquals(Global.completeManagePath("line.jpg"), line.getStringExtra("src_path"));
    }

    @Test
    public void picturesThatCannotBeReadGiveTheirToastsAndNoJob() throws Exception {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        File png = new File("/sdcard/DCIM/page.png");
        // Only the name changes to .png; the file keeps whatever picture("page.jpg") wrote.
        picture("page.jpg", 1400, 500).renameTo(png);
        // Cases in order: a .png file, a gallery row typed image/png, a gallery id with no row, a
        // missing .jpg file, and a 1000x700 JPEG, which the screen rejects as too small.
        Object[][] cases = {
                { Uri.fromFile(png), R.string.pic_must_be_jpeg },
                { galleryRow("1", "image/png", png), R.string.pic_must_be_jpeg },
                { Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "404"), R.string.pic_must_be_jpeg },
                { Uri.fromFile(new File("/sdcard/DCIM/gone.jpg")), R.string.file_not_exist_or_removed },
                { galleryRow("2", "image/jpeg", picture("small.jpg", 1000, 700)), R.string.size_is_too_small } };
        for (Object[] c : cases) {
            // Toasts are reset per case so the check sees only this case's toast; the URI string
            // is the failure message.
            ShadowToast.reset();
            load(nav, 0, (Uri) c[0]);
            idle();
            assertEquals(c[0].toString(), nav.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
            // A rejected picture must not leave a ProgressDialog as the latest dialog.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
        // The sleep and second idle give any stray worker time to start a screen before checking
        // that none did.
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(nav).getNextStartedActivity());

        // Settings that cannot be read leave the screen its messages.
        new File(Global.getAppDir(), "setting.cfg").mkdirs();
        // setting.cfg was made a directory above, so Setting.load fails and returns false.
        assertFalse(Setting.load());
        ANavigation unread = Robolectric.setupActivity(ANavigation.class);
        load(unread, 0, Uri.fromFile(new File("/sdcard/DCIM/gone.jpg")));
        idle();
        // The expected text comes from the first screen, so this checks that the second screen
        // still shows the same resource message despite unread settings.
        assertEquals(nav.getString(R.string.file_not_exist_or_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelDuringRecognitionOpensNoEditor() throws Exception {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        load(nav, 0, Uri.fromFile(picture("page.jpg", 1400, 500)));
        ProgressDialog recognizing = null;
        // Up to 1500 rounds of idle plus 1 ms until a showing ProgressDialog has the
        // single-recognition title; the title check skips the earlier loading dialog.
        for (int i = 0; i < 1500 && recognizing == null; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof ProgressDialog && d.isShowing()
                    && nav.getString(R.string.gal_progressbar_recog_single_title).equals(shadowOf(d).getTitle())) {
                recognizing = (ProgressDialog) d;
            }
            Thread.sleep(1);
        }
        assertNotNull(recognizing);
        // The positive button of the recognition dialog is the cancel action.
        recognizing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(recognizing.isShowing());
        // The click raises the flag; the engine it stops may hand back and clear it at once.
        assertTrue(ANavigation.iscancel() || ReflectionHelpers.getField(nav, "ocrresult") != null);
        // Waits up to about 30 s (1500 x 20 ms) for the worker to clear the static cancel flag.
        for (int i = 0; i < 1500 && ANavigation.iscancel(); i++) {
            Thread.sleep(20);
        }
        assertFalse(ANavigation.iscancel());
        // A cancel before the engine runs gives "*cancel*"; during its run the engine stops with no text.
        String result = ReflectionHelpers.getField(nav, "ocrresult");
        assertTrue(result, "*cancel*".equals(result) || "".equals(result));
        Thread.sleep(100);
        idle();
        // No editor may start after a cancel, even after a pause for late posts from the worker.
        assertNull(shadowOf(nav).getNextStartedActivity());
    }

    @Test
    public void the31stLoadOpensTheLimitDialog() throws Exception {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        // Each click counts once, even when the mode dialog is dismissed with no choice, so thirty
        // clicks bring LimitCfg's count to 30.
        for (int i = 0; i < 30; i++) {
            nav.findViewById(R.id.btn_load_dict).performClick();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("OCR Option:", shadowOf(choice).getTitle());
            choice.dismiss();
        }
        assertEquals(30, LimitCfg.getSaveCount(nav));
        // The 31st click opens the limit dialog instead of the mode dialog and leaves the count at
        // 30.
        nav.findViewById(R.id.btn_load_dict).performClick();
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(limit.isShowing());
        assertEquals(nav.getString(R.string.bizcard_edit_save_limit_msg), shadowOf(limit).getMessage());
        assertEquals(30, LimitCfg.getSaveCount(nav));
        // The positive button of the limit dialog starts ADownloadList.
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ADownloadList.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());

        // A device's showDialog asks the two-argument form, which must give every dialog (slip 1).
        assertTrue(nav.onCreateDialog(30, null) instanceof ProgressDialog);
        // Ids 30 and 31 give ProgressDialogs and 7 an AlertDialog, each with a null Bundle.
        assertTrue(nav.onCreateDialog(31, null) instanceof ProgressDialog);
        assertTrue(nav.onCreateDialog(7, null) instanceof AlertDialog);
    }

    @Test
    public void saveTextWritesTheEditedTextWithItsHeaderAsUnicode() throws Exception {
        File src = picture("page.jpg", 1400, 500);
        Intent intent = editorIntent(src, "The quick brown fox");
        // The flag of a translation dialog whose screen was killed opens this one all the same.
        RuntimeEnvironment.getApplication().getSharedPreferences("isDialogShowing", 0).edit()
                .putBoolean("isDialogShowing", true).commit();
        NoteEditor editor = saved(Robolectric.buildActivity(NoteEditor.class, intent).setup().get());
        ((EditText) editor.findViewById(R.id.note)).setText("The quick red fox");
        // The date header is written to the hour, so either the hour before or after the click may
        // match if the click crosses an hour.
        SimpleDateFormat hour = new SimpleDateFormat("yyyy/MM/dd/HH");
        String before = hour.format(new Date());
        editor.findViewById(R.id.save_txt_button).performClick();
        String after = hour.format(new Date());
        // The text file takes the picture's base name with .txt under /sdcard/mellerel/OcrReader.
        File txt = new File("/sdcard/mellerel/OcrReader/page.txt");
        assertEquals(editor.getString(R.string.save_tip) + txt.getPath(), ShadowToast.getTextOfLatestToast());
        byte[] bytes = Files.readAllBytes(txt.toPath());
        // Both last bytes must be zero, a UTF-16 NUL; the rest decodes as UTF-16LE from byte 0, so
        // a byte order mark would fail the comparison.
        assertEquals(0, bytes[bytes.length - 1] | bytes[bytes.length - 2]);
        String written = new String(bytes, 0, bytes.length - 2, StandardCharsets.UTF_16LE);
        // The header is "[Image]." with the managed path, then "\n[Date]" with the hour stamp,
        // then "\n[OCR Result]\n" and the edited text, not the OCR text.
        String head = "[Image]." + Global.completeManagePath("page.jpg") + "\n[Date]";
        String tail = "\n[OCR Result]\nThe quick red fox";
        assertTrue(written, written.equals(head + before + tail) || written.equals(head + after + tail));

        // A text file that cannot be written is not reported as saved.
        txt.delete();
        // A directory with the file's name makes the write fail, and then no toast may appear.
        txt.mkdir();
        ShadowToast.reset();
        editor.findViewById(R.id.save_txt_button).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewImageOpensTheSavedPicture() throws Exception {
        File src = picture("page.jpg", 1400, 500);
        NoteEditor editor = saved(Robolectric.buildActivity(NoteEditor.class, editorIntent(src, "fox")).setup().get());
        // ACTION_VIEW opens a file URI of the managed copy typed image/jpeg, not the DCIM source.
        editor.findViewById(R.id.view_image_button).performClick();
        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(Global.completeManagePath("page.jpg"))), view.getData());
        assertEquals("image/jpeg", view.getType());
    }

    /** Clicks the row of the given app in the share list that the editor shows. */
    private static void shareTo(String app) {
        idle();
        // Takes the first ListView in the latest dialog's view tree; its items are read as
        // ResolveInfo and null rows are skipped.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            ResolveInfo info = (ResolveInfo) list.getAdapter().getItem(row);
            if (info != null && app.equals(info.activityInfo.packageName)) {
                // The row serves as both position and id with no view; the idle lets the started
                // share intent be recorded.
                list.performItemClick(null, row, row);
                idle();
                return;
            }
        }
        throw new AssertionError(app + " not in the share list");
    }

    /**
     * Depth-first search returning the first ListView met, or null when the tree has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void shareGivesTheChosenAppTheTextAndOnAttachThePicture() throws Exception {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        mail.nonLocalizedLabel = "Mail";
        // Registers the mail app for ACTION_SEND with text/plain so the editor's share list can
        // offer it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        File src = picture("page.jpg", 1400, 500);
        NoteEditor editor = saved(Robolectric.buildActivity(NoteEditor.class, editorIntent(src, "The quick brown fox"))
                .setup().get());

        editor.findViewById(R.id.share_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shareTo("com.example.mail");
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
        assertEquals("The quick brown fox", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(Global.completeManagePath("page.jpg"))),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", sent.getType());

        StringBuilder longText = new StringBuilder();
        // "fox jumps " is 10 characters, so the loop stops after 15 pieces at exactly 150.
        while (longText.length() < 150) {
            longText.append("fox jumps ");
        }
        ((EditText) editor.findViewById(R.id.note)).setText(longText);
        editor.findViewById(R.id.share_button).performClick();
        // The negative choice sends text only, typed text/plain, with no stream.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shareTo("com.example.mail");
        sent = shadowOf(editor).getNextStartedActivity();
        // Text over the limit is cut to its first 137 characters plus "...", 140 in all.
        assertEquals(longText.substring(0, 137) + "...", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", sent.getType());
    }

    @Test
    public void backReturnsTheEditedTextAndTheDatabaseKeepsIt() throws Exception {
        File src = picture("page.jpg", 1400, 500);
        ActivityController<NoteEditor> controller = Robolectric.buildActivity(NoteEditor.class,
                editorIntent(src, "The quick brown fox")).setup();
        NoteEditor editor = saved(controller.get());
        String managed = Global.completeManagePath("page.jpg");
        assertEquals("The quick brown fox", Util.instance().checkOcr(editor, managed));
        ((EditText) editor.findViewById(R.id.note)).setText("The quick red fox");
        // Back is consumed and finishes the editor with RESULT_OK and the edited text under
        // "result".
        assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("The quick red fox", shadowOf(editor).getResultIntent().getStringExtra("result"));
        controller.pause().stop().destroy();
        // After pause, stop and destroy, the row for the managed path holds the edited text
        // instead of the OCR text stored at save.
        assertEquals("The quick red fox", Util.instance().checkOcr(editor, managed));
    }
}
