/*
 * Exercises the gallery (Thumbnail), the photo viewer (NormalView), rectangle OCR (ARectDict) and
 * the rows NoteEditor writes, against two printed pictures a.jpg and b.jpg in the managed folder.
 * The gallery is opened through the main screen; tapping a cell starts the viewer or, for a
 * missing file, the editor, and the viewer's buttons start NoteEditor or ARectDict. Stored text is
 * read back through Util.checkOcr and the angle through ImagedbUtil, while Thumbnail's static
 * lists mHolderList and mSubHolderList show what the gallery holds. Starts from worker threads are
 * awaited by polling with the main looper idled, up to 30 s.
 */
package mellerel.doc.reader.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixletra.Helper.ImagedbUtil;
import com.ixletra.Helper.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The gallery (Thumbnail), the photo viewer (NormalView), the rectangle OCR (ARectDict) and what
 * NoteEditor stores when it is reached from them.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * first is a.jpg and second is b.jpg; the gallery lists b.jpg first, so position 0 is second
     * and position 1 is first.
     */
    private File first;
    private File second;
    /**
     * Kept so tests can cycle the gallery through pause, stop and restart and see it reload.
     */
    private ActivityController<Thumbnail> galleryController;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Each picture carries two lines far apart, so a rectangle can select one of them.
        first = Pictures.text(new File(Global.completeManagePath("a.jpg")), 1400, 1000,
                "420,420,quick brown fox", "420,900,lazy dog");
        second = Pictures.text(new File(Global.completeManagePath("b.jpg")), 1400, 1000,
                "60,180,Pack my box with", "60,360,five dozen liquor jugs");
        // The thumbnail folder, as the app's start makes it.
        Global.makeDir();
    }

    /** Rows with text for both pictures, in the gallery's order: b.jpg first, then a.jpg. */
    private void register(String second, String first) {
        // Util.save takes the text first and the picture's path second.
        Util.instance().save(second, this.second.getPath(), context());
        Util.instance().save(first, this.first.getPath(), context());
    }

    private static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen's photo manage button, then the gallery it starts. */
    private Thumbnail openGallery() {
        ANavigation nav = Robolectric.setupActivity(ANavigation.class);
        nav.findViewById(R.id.btn_photo_manage).performClick();
        // started polls until the intent exists and checks its class.
        Intent intent = started(nav, Thumbnail.class);
        galleryController = Robolectric.buildActivity(Thumbnail.class, intent).setup();
        return galleryController.get();
    }

    /** The next activity started by activity, waiting up to 30 s for a worker thread. */
    private static Intent started(Activity activity, Class<?> expected) {
        long end = System.currentTimeMillis() + 30000;
        Intent intent;
        // Between tries the looper idles and the thread sleeps 20 ms; after 30 s the loop stops
        // and assertNotNull reports the timeout.
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle();
            SystemClock.sleep(20);
        }
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ViewGroup cell(Thumbnail gallery, int position) {
        // Idling lets the grid lay out its children first; a cell holds the thumbnail layout at
        // child 0, whose child 1 is the date text, and its check box at child 1.
        idle();
        return (ViewGroup) ((GridView) gallery.findViewById(R.id.xgrid)).getChildAt(position);
    }

    /** Taps the thumbnail of the cell at position. */
    private static Intent tapCell(Thumbnail gallery, int position, Class<?> expected) {
        ((ViewGroup) cell(gallery, position).findViewById(R.id.xgridview_linear)).getChildAt(0).performClick();
        return started(gallery, expected);
    }

    private static int shown() {
        // How many holders the gallery currently shows, after any filter.
        return Thumbnail.mHolderList.size();
    }

    private static NormalView openViewer(Thumbnail gallery, int position) {
        return Robolectric.buildActivity(NormalView.class, tapCell(gallery, position, NormalView.class)).setup().get();
    }

    /** Opens the editor that intent starts, sets its text when given, and closes it. */
    private static void editAndClose(Intent intent, String text) {
        // Setting the editor up and then destroying it is what stores its text, as the later recog
        // checks show.
        ActivityController<NoteEditor> editor = Robolectric.buildActivity(NoteEditor.class, intent).setup();
        if (text != null) {
            ((EditText) editor.get().findViewById(R.id.note)).setText(text);
        }
        editor.pause().stop().destroy();
    }

    private static String recog(File file) {
        // Gives the stored text, Global.NO_OCR_RESULT for a registered picture without text, and
        // null once the row is deleted, as the delete tests expect.
        return Util.instance().checkOcr(context(), file.getPath());
    }

    private static int angle(File file) {
        ImagedbUtil db = new ImagedbUtil(context());
        db.open();
        Cursor cursor = db.getCursorArgs(new String[] { db.getANGLE() }, new String[] { file.getPath() });
        int angle = cursor.getInt(0);
        cursor.close();
        db.close();
        return angle;
    }

    private static void clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must be showing before its button is clicked.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    /** The picture the viewer shows: Edit hands it to the editor. */
    private static String showing(NormalView viewer) {
        // Edit passes the shown path to NoteEditor, which identifies the picture on screen.
        viewer.findViewById(R.id.xedit).performClick();
        return started(viewer, NoteEditor.class).getStringExtra("file_path");
    }

    /** A quick horizontal swipe over the viewer's picture. */
    private static void fling(NormalView viewer, int dx) {
        View frame = viewer.findViewById(R.id.xHScroll);
        long t = SystemClock.uptimeMillis();
        // Three events over 40 ms move dx pixels from x 160, half way at 20 ms; a negative dx
        // swipes left.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160 + dx, 200, 0));
        idle();
    }

    /** Presses and releases a key. */
    private static void press(Activity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void galleryListsAndRegistersThePicturesAndATapOpensTheViewer() {
        Thumbnail gallery = openGallery();
        // Opening the gallery registers each picture without text and writes a thumb_ file for
        // each.
        assertEquals(2, ((GridView) gallery.findViewById(R.id.xgrid)).getAdapter().getCount());
        assertEquals(Global.NO_OCR_RESULT, recog(first));
        assertEquals(Global.NO_OCR_RESULT, recog(second));
        assertTrue(new File(Global.completeManageThumb("thumb_a.jpg")).isFile());
        assertTrue(new File(Global.completeManageThumb("thumb_b.jpg")).isFile());
        // Newest name first: b.jpg, then a.jpg.
        assertEquals(first.getPath(), Thumbnail.mHolderList.get(1).imagePath);
        assertNotNull(Thumbnail.mHolderList.get(1).bit);
        assertEquals(Thumbnail.mHolderList.get(1).createdTime,
                ((android.widget.TextView) ((ViewGroup) cell(gallery, 1).getChildAt(0)).getChildAt(1)).getText().toString());
        Intent intent = tapCell(gallery, 1, NormalView.class);
        // The viewer receives the tapped position.
        assertEquals(1, intent.getExtras().getInt("position"));
    }

    @Test
    public void filterFindsAPictureByAWordOfItsTextAndTakesEveryCharacterLiterally() throws Exception {
        // Only a.jpg gets text, with brackets in it; c.jpg is added unregistered, so three
        // pictures show.
        register(null, "The quick (brown) fox");
        Pictures.text(new File(Global.completeManagePath("c.jpg")), 1400, 1000, "60,180,Nothing yet");
        Thumbnail gallery = openGallery();
        assertEquals(3, shown());
        EditText filter = (EditText) gallery.findViewById(R.id.xinput_keyword);
        // Each text change filters again. "(", "quick (" and "(brown)" each find a.jpg, so
        // brackets match as plain characters; "?" finds nothing, since no text holds it.
        filter.setText("brown");
        assertEquals(1, shown());
        assertEquals(first.getPath(), Thumbnail.mHolderList.get(0).imagePath);
        filter.setText("(brown)");
        assertEquals(1, shown());
        filter.setText("quick (");
        assertEquals(1, shown());
        filter.setText("(");
        assertEquals(1, shown());
        filter.setText("?");
        assertEquals(0, shown());
        filter.setText("NoOcr");
        assertEquals(0, shown());
        // An empty filter brings back all three.
        filter.setText("");
        assertEquals(3, shown());

        // The search button (the layout's onClick) searches the shown list again.
        filter.setText("quick");
        // The search button filters the shown list again with the current word.
        gallery.findViewById(R.id.xsearch).performClick();
        assertEquals(1, shown());
    }

    @Test
    public void deleteSelectedRemovesTheRowThePictureAndTheThumbnail() {
        Thumbnail gallery = openGallery();
        // A RoboMenu passed through onCreateOptionsMenu and onMenuOpened lets the test read item
        // visibility as the options panel would set it.
        Menu menu = new RoboMenu(gallery);
        gallery.onCreateOptionsMenu(menu);
        gallery.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        // delete_selected is hidden with nothing checked; checking all and then cancelling all
        // leaves none checked.
        assertFalse(menu.findItem(R.id.delete_selected).isVisible());
        shadowOf(gallery).clickMenuItem(R.id.checkedAll);
        shadowOf(gallery).clickMenuItem(R.id.cancelAll);
        gallery.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        assertFalse(menu.findItem(R.id.delete_selected).isVisible());
        assertFalse(((CheckBox) cell(gallery, 1).getChildAt(1)).isChecked());
        ((CheckBox) cell(gallery, 1).getChildAt(1)).performClick();
        // Checking a.jpg's box alone makes delete_selected visible at the next opening.
        gallery.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.delete_selected).isVisible());

        shadowOf(gallery).clickMenuItem(R.id.delete_selected);
        // Confirming removes a.jpg's file, row and thumbnail and leaves b.jpg with its row.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Delete 1 successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((GridView) gallery.findViewById(R.id.xgrid)).getAdapter().getCount());
        assertNull(recog(first));
        assertFalse(first.exists());
        assertFalse(new File(Global.completeManageThumb("thumb_a.jpg")).exists());
        assertTrue(second.exists());
        assertEquals(Global.NO_OCR_RESULT, recog(second));
    }

    @Test
    public void menuSharesTheCheckedPicturesAndTheirTextWithoutTheNoTextMarker() {
        // b.jpg gets the no-text marker and a.jpg real text.
        register(Global.NO_OCR_RESULT, "The quick brown fox");
        Thumbnail gallery = openGallery();
        shadowOf(gallery).clickMenuItem(R.id.checkedAll);
        shadowOf(gallery).clickMenuItem(R.id.menu_share);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Share stays disabled until items are chosen. The sent text puts each path with ":\r\n",
        // b.jpg first; a.jpg's text follows its own line and the marker is left out, so b.jpg's
        // entry stays empty.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(1);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(second.getPath() + ":\r\n" + first.getPath() + ":\r\nThe quick brown fox",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutStorageTheGalleryShowsTheSdcardDialog() {
        // With storage removed, Thumbnail built directly shows the sdcard dialog and lists
        // nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(Thumbnail.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context().getString(R.string.thumb_sdcard_check_title), shadowOf(dialog).getTitle());
        assertEquals(0, shown());
    }

    @Test
    public void aCellWhosePictureIsGoneOpensTheEditorAndItsTextIsStored() {
        register("other text", "old text");
        // a.jpg's file goes after its row is saved: no thumbnail is made, yet its holder still has
        // a bitmap, and a tap goes straight to the editor with the stored text.
        first.delete();
        Thumbnail gallery = openGallery();
        assertFalse(new File(Global.completeManageThumb("thumb_a.jpg")).exists());
        assertNotNull(Thumbnail.mHolderList.get(1).bit);
        Intent intent = tapCell(gallery, 1, NoteEditor.class);
        assertEquals("old text", intent.getStringExtra("ocr_result"));
        editAndClose(intent, "new text");
        // Closing the editor writes the new text to both the row and the gallery's holder.
        assertEquals("new text", recog(first));
        assertEquals("new text", Thumbnail.mHolderList.get(1).recog);
    }

    @Test
    public void viewerRotationIsSavedAsTheAngleAndNextShowsTheOtherPicture() {
        register("second text", "first text");
        Thumbnail gallery = openGallery();
        // Position 0 is b.jpg; one right turn makes 90.
        NormalView viewer = openViewer(gallery, 0);
        viewer.findViewById(R.id.xrotateright).performClick();
        // A fling to the left brings the next picture and saves the angle of the one it leaves.
        fling(viewer, -200);
        // The angle is saved when the viewer leaves the picture.
        assertEquals(90, angle(second));
        assertEquals(first.getPath(), showing(viewer));
        fling(viewer, 200);
        assertEquals(second.getPath(), showing(viewer));
        // D-pad left goes from b.jpg to a.jpg.
        press(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(first.getPath(), showing(viewer));

        // The D-pad wraps round to the first picture, shown at its angle; Back saves the new one.
        press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(second.getPath(), showing(viewer));
        viewer.findViewById(R.id.xrotateleft).performClick();
        // Two left turns from 90 give 90 − 90 − 90 = −90, stored as 270; Back saves it, and a.jpg
        // stays at 0.
        viewer.findViewById(R.id.xrotateleft).performClick();
        press(viewer, KeyEvent.KEYCODE_BACK);
        assertTrue(viewer.isFinishing());
        assertEquals(270, angle(second));
        assertEquals(0, angle(first));

        // Back in the gallery the thumbnail is turned.
        galleryController.pause().stop().restart().start().resume();
        // b.jpg's 1400 x 1000 picture turned by 270 gives a thumbnail taller than wide.
        assertTrue(Thumbnail.mHolderList.get(0).bit.getHeight() > Thumbnail.mHolderList.get(0).bit.getWidth());

        // A later viewer turns it back; the first viewer's image view, when collected, must not
        // write its old angle again.
        NormalView later = openViewer(gallery, 0);
        // The later viewer starts at 270; one right turn makes 360, stored as 0.
        later.findViewById(R.id.xrotateright).performClick();
        press(later, KeyEvent.KEYCODE_BACK);
        assertEquals(0, angle(second));
        viewer.mImageEdBcr.finalize();
        assertEquals(0, angle(second));
    }

    @Test
    public void pagingOverPicturesThatNoLongerLoadEndsAndDrawsNoRecycledPicture() throws Exception {
        NormalView viewer = openViewer(openGallery(), 0);
        // Both pictures are replaced by ones too small to load.
        Pictures.text(first, 600, 400, "10,100,fox");
        Pictures.text(second, 600, 400, "10,100,box");
        // The fling and the D-pad page to pictures that no longer load; the viewer must end with
        // no drawable.
        fling(viewer, 200);
        press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNull(viewer.mImageEdBcr.getDrawable());
        // Drawing on a 200 x 200 canvas must not throw on a recycled bitmap.
        viewer.mImageEdBcr.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void viewerZoomsByButtonAndDoubleTapAndPansTheZoomedPicture() {
        NormalView viewer = openViewer(openGallery(), 0);
        View in = viewer.findViewById(R.id.xenlarge);
        View out = viewer.findViewById(R.id.xlessen);
        // Unzoomed, enlarge is on and lessen off; one enlarge swaps them and one lessen swaps them
        // back.
        assertTrue(in.isEnabled());
        assertFalse(out.isEnabled());
        in.performClick();
        assertFalse(in.isEnabled());
        assertTrue(out.isEnabled());
        out.performClick();
        assertTrue(in.isEnabled());
        assertFalse(out.isEnabled());
        View frame = viewer.findViewById(R.id.xHScroll);
        long t = SystemClock.uptimeMillis();
        // Two 10 ms taps at the same point, 100 ms apart, form a double tap, which zooms in like
        // the button.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 110, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertFalse(in.isEnabled());
        assertTrue(out.isEnabled());
        // Zoomed, a swipe moves the picture instead of paging.
        fling(viewer, -100);
        // While zoomed, a left swipe scrolls the image (scrollX above 0) and mFling stays false,
        // so no paging happens.
        assertTrue(viewer.mImageEdBcr.getScrollX() > 0);
        assertFalse(viewer.mFling);
        press(viewer, KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void viewerSharesThePhotoAndDeletesAfterItsConfirm() throws Exception {
        // One activity that accepts ACTION_SEND with text/plain is registered; the chooser lists
        // two entries and entry 1 starts that activity.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(mail,
                new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        NormalView viewer = openViewer(openGallery(), 0);
        viewer.findViewById(R.id.xphoto_share).performClick();
        ListView apps = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(2, apps.getAdapter().getCount());
        apps.performItemClick(null, 1, 1);
        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals(mail, send.getComponent());
        assertEquals(Uri.fromFile(second), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());

        viewer.findViewById(R.id.xdelete).performClick();
        // Negative keeps the file; positive removes file, row and thumbnail, leaves one picture in
        // mSubHolderList and keeps the viewer open.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.exists());
        viewer.findViewById(R.id.xdelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertNull(recog(second));
        assertFalse(new File(Global.completeManageThumb("thumb_b.jpg")).exists());
        assertEquals(1, Thumbnail.mSubHolderList.size());
        assertFalse(viewer.isFinishing());
        // The last picture gone, the viewer closes.
        viewer.findViewById(R.id.xdelete).performClick();
        // Deleting the last picture empties mHolderList and finishes the viewer.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(0, Thumbnail.mHolderList.size());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void editOnAPictureWithoutTextRecognisesItAndTheTextReachesTheDatabase() {
        // b.jpg has only the row the gallery made, without text, so Edit recognizes it first.
        NormalView viewer = openViewer(openGallery(), 0);
        viewer.findViewById(R.id.xedit).performClick();
        Intent edit = started(viewer, NoteEditor.class);
        String text = edit.getStringExtra("ocr_result");
        assertTrue(text, text.contains("five dozen liquor jugs"));
        // Closing the editor unchanged stores the recognized text in the row and in the holder.
        editAndClose(edit, null);
        assertEquals(text, recog(second));
        assertEquals(text, Thumbnail.mHolderList.get(0).recog);
        // Auto OCR recognises it again, whatever text it has.
        viewer.findViewById(R.id.xrecog).performClick();
        // Item 0 of the recognize dialog runs auto OCR again although text exists, and marks the
        // intent with normal_view.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent auto = started(viewer, NoteEditor.class);
        assertEquals(text, auto.getStringExtra("ocr_result"));
        assertTrue(auto.getBooleanExtra("normal_view", false));
        press(viewer, KeyEvent.KEYCODE_BACK);
    }

    private static ARectDict openRectangle(NormalView viewer) {
        viewer.findViewById(R.id.xrecog).performClick();
        // Item 1 of the same dialog opens ARectDict for the shown picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return Robolectric.buildActivity(ARectDict.class, started(viewer, ARectDict.class)).setup().get();
    }

    @Test
    public void rectangleRecognisesTheTextInsideTheMovedFrameOnly() {
        NormalView viewer = openViewer(openGallery(), 1);
        ARectDict rect = openRectangle(viewer);
        // The tip dialog is dismissed so the touches reach the editor view.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Drag the frame down by 100 px, onto the second line, then narrow it from the right.
        BitmapEditor editor = (BitmapEditor) rect.findViewById(R.id.cap_iv_image);
        // The frame (80,117,240,351) has its centre at (160,234); dragging from there to (161,334)
        // shifts it by 1 and 100 to (81,217,241,451). A drag from (300,300), right of the frame,
        // to (280,301) pulls the right edge in by 20 to 221.
        assertEquals(new Rect(80, 117, 240, 351), editor.getSelectRectangle());
        touch(editor, MotionEvent.ACTION_DOWN, 160, 234);
        touch(editor, MotionEvent.ACTION_MOVE, 161, 334);
        touch(editor, MotionEvent.ACTION_UP, 161, 334);
        touch(editor, MotionEvent.ACTION_DOWN, 300, 300);
        touch(editor, MotionEvent.ACTION_MOVE, 280, 301);
        touch(editor, MotionEvent.ACTION_UP, 280, 301);
        assertEquals(new Rect(81, 217, 221, 451), editor.getSelectRectangle());
        // Recognizing the moved frame must give the second line only, for a.jpg, with the
        // ARectDict flag set.
        rect.findViewById(R.id.to_rec).performClick();
        Intent intent = started(rect, NoteEditor.class);
        String text = intent.getStringExtra("ocr_result");
        assertTrue(text, text.contains("lazy dog"));
        assertFalse(text, text.contains("fox"));
        assertEquals(first.getPath(), intent.getStringExtra("file_path"));
        assertTrue(intent.getBooleanExtra("ARectDict", false));
    }

    @Test
    public void rectangleTipCanBeTurnedOffAndCancelOrBackGiveNoEditor() {
        NormalView viewer = openViewer(openGallery(), 1);
        ARectDict rect = openRectangle(viewer);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // Child 2 of the tip's view turns the tip off in Setting; Cancel then finishes the screen.
        assertEquals(rect.getString(R.string.pic_dialog_tip), shadowOf(tip).getTitle());
        ((ViewGroup) shadowOf(tip).getView()).getChildAt(2).performClick();
        Setting.load();
        assertFalse(Setting.ismCamDictTipOn());
        rect.findViewById(R.id.to_cancel).performClick();
        assertTrue(rect.isFinishing());

        rect = openRectangle(viewer);
        // With the tip off, the latest dialog on reopening is the OCR options dialog.
        assertEquals("OCR Option:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Cancel in the progress dialog: the run ends without an editor.
        rect.findViewById(R.id.to_rec).performClick();
        // The progress dialog's positive button cancels; iscancel stays true until the run sees
        // it, so the loop waits up to 30 s for it to clear.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        long end = System.currentTimeMillis() + 30000;
        while (ARectDict.iscancel() && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
        }
        idle();
        assertFalse(ARectDict.iscancel());
        assertNull(shadowOf(rect).getNextStartedActivity());
        press(rect, KeyEvent.KEYCODE_BACK);
        assertTrue(rect.isFinishing());
    }

    @Test
    public void anAppendedRectangleResultKeepsTheEarlierText() {
        // a.jpg starts with "Earlier words".
        register("other text", "Earlier words");
        Thumbnail gallery = openGallery();
        NormalView viewer = openViewer(gallery, 1);
        ARectDict rect = openRectangle(viewer);
        rect.findViewById(R.id.to_rec).performClick();
        Intent intent = started(rect, NoteEditor.class);
        String text = intent.getStringExtra("ocr_result");
        assertTrue(text, text.contains("quick brown fox"));
        editAndClose(intent, null);
        // The new result follows the earlier text after a newline.
        String both = "Earlier words\n" + text;
        assertEquals(both, recog(first));
        // Edit again from the viewer: the earlier text stays.
        viewer.findViewById(R.id.xedit).performClick();
        Intent edit = started(viewer, NoteEditor.class);
        // Edit from the viewer shows the combined text, and closing it unchanged keeps the row as
        // it is.
        assertEquals(both, edit.getStringExtra("ocr_result"));
        editAndClose(edit, null);
        assertEquals(both, recog(first));
        // The restart reloads the gallery; the filter finds a.jpg by its earlier word and the
        // holder carries both texts.
        galleryController.pause().stop().restart().start().resume();
        EditText filter = (EditText) gallery.findViewById(R.id.xinput_keyword);
        filter.setText("Earlier");
        assertEquals(1, shown());
        assertEquals(both, Thumbnail.mHolderList.get(0).recog);
    }

    @Test
    public void editorReachedOutsideTheViewerAppendsOnlyToRealText() {
        // The rectangle OCR of a loaded picture: a row with no text yet gets the text alone.
        Util.instance().save(Global.NO_OCR_RESULT, first.getPath(), context());
        // The intent carries the path, the text and the ARectDict flag the editor reads.
        Intent intent = new Intent(context(), NoteEditor.class);
        intent.putExtra("file_path", first.getPath());
        intent.putExtra("ocr_result", "new text");
        intent.putExtra("ARectDict", true);
        editAndClose(intent, null);
        assertEquals("new text", recog(first));
        // The row now holds real text, so the second close appends: "new text", a newline, "new
        // text".
        editAndClose(intent, null);
        assertEquals("new text\nnew text", recog(first));
        // Without a row, one is made.
        intent.putExtra("file_path", second.getPath());
        // b.jpg has no row; with the flag off, closing the editor makes one holding the text.
        intent.putExtra("ARectDict", false);
        editAndClose(intent, null);
        assertEquals("new text", recog(second));
    }
}
