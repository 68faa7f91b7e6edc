/*
 * Drives the line-dictionary screen ACamDict, NoteEditor's translate step and NoteEditorResult
 * under Robolectric, with translations coming from StandInServer, whose last query each test can
 * inspect. Each ACamDict test starts from open, which passes the picture path and the fixed SRC
 * path. Strokes go through drag, and result waits for the answer and reads the result panel's rows
 * as strings. Language choices are made in the dialog that languageDialog opens, and they persist
 * in Setting, so a later line in the same test uses the last pair chosen.
 */
package mellerel.doc.reader.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixletra.Helper.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The line dictionary (ACamDict), NoteEditor's Translate and NoteEditorResult, all translating
 * through the stand-in translator. The default display is 320x470, so a 1400x500 picture is shown
 * at 1/4.375 across and about 1/1.06 down.
 */
@RunWith(RobolectricTestRunner.class)
public class LineDictTest {
    /**
     * Passed to ACamDict as src_path; after the activity is destroyed, checkOcr on this path reads
     * back the text the screen saved for it.
     */
    private static final String SRC = Global.completeManagePath("line.jpg");

    /**
     * A 1400x500 picture with "good" and "morning" on the row at y 180 and "the" and "house" on
     * the row at y 360.
     */
    private File mPicture;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        new File(Global.getManageThumbDir()).mkdirs();
        // Each label is x,y,text in picture pixels, so the left words start at x 60 and the right
        // words at x 420.
        mPicture = Pictures.text(new File(Global.getImgDir(), "test/line.jpg"), 1400, 500,
                "60,180,good", "420,180,morning", "60,360,the", "420,360,house");
    }

    @Test
    public void aDrawnWordIsTranslatedIntoTheTargetChosenInTheDialogAndSavedOnLeaving() throws Exception {
        ActivityController<ACamDict> controller = open(mPicture);
        ACamDict activity = controller.get();
        // On first open a tips dialog is showing, and it must be dismissed before strokes reach
        // the picture.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Spinner[] spinners = languageDialog(activity);
        // Target index 3 gives English->French on the button, but it only takes effect after the
        // looper runs and OK is pressed.
        spinners[1].setSelection(3);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("English->French ", ((Button) activity.findViewById(R.id.cap_language)).getText().toString());
        assertEquals(3, Setting.getTranLanguage());

        // A line over "good" only.
        assertEquals(Arrays.asList("[good]bon"), line(activity, 16, 160, 42, 160));
        // The stroke from x 16 to 42 at y 160 maps to picture x 70 to 184 and y about 170 (times
        // 4.375 across and about 1.06 down), which crosses only "good".
        assertEquals("good", shownText(activity));
        // The query carries the source and target codes from the pair just chosen.
        assertTrue(StandInServer.lastTranslateQuery.contains("&from=en&to=fr&"));
        ColorDrawable panel = (ColorDrawable) activity.findViewById(R.id.contents_view).getBackground();
        // After a result, the panel background is the viewfinder_frame colour.
        assertEquals(activity.getResources().getColor(R.color.viewfinder_frame), panel.getColor());

        // A tap finds one word of the second line.
        assertEquals(Arrays.asList("[house]maison"), line(activity, 110, 330, 110, 330));
        // The tap at 110,330 maps to picture about 481,351, inside "house" at x 420 on the row at
        // y 360; the shown text is replaced rather than appended.
        assertEquals("house", shownText(activity));

        controller.pause().stop().destroy();
        // On destroy, each recognised line is saved with a trailing space, in the order it was
        // drawn, joined by a newline.
        assertEquals("good \nhouse ", Util.instance().checkOcr(activity, SRC));
        assertTrue(new File(SRC).isFile());
    }

    @Test
    public void frenchAsSourceSendsFromFrAndTheSpinnerChoosesWordsOrTheSentence() throws Exception {
        // All three words sit on one row, so one stroke across it covers the sentence.
        File picture = Pictures.text(new File(Global.getImgDir(), "test/fr.jpg"), 1400, 500, "60,180,bonjour le monde");
        ACamDict activity = open(picture).get();
        Spinner wordDir = activity.findViewById(R.id.set_tb_worddir);
        // The word-or-sentence spinner stays hidden while the source is English.
        assertEquals(View.INVISIBLE, wordDir.getVisibility());

        // Choosing source index 1 (French) also resets the target to index 0 and makes the
        // word-or-sentence spinner visible.
        languageDialog(activity)[0].setSelection(1);
        idle();
        assertEquals("French->English", ((Button) activity.findViewById(R.id.cap_language)).getText().toString());
        assertEquals(1, Setting.getSourceLanguage());
        assertEquals(0, Setting.getTranLanguage());
        assertEquals(View.VISIBLE, wordDir.getVisibility());
        // With an English target, the sentence comes back as one row rather than one row per word.
        assertEquals(Arrays.asList("hello the world "), line(activity, 10, 160, 150, 160));
        assertTrue(StandInServer.lastTranslateQuery, StandInServer.lastTranslateQuery.contains("&from=fr&to=en&"));

        Spinner[] spinners = languageDialog(activity);
        spinners[1].setSelection(4);
        idle();
        // With target index 4, each word gets its own bracketed row.
        assertEquals(Arrays.asList("[bonjour]hallo", "[le]die", "[monde]Welt"), line(activity, 10, 160, 150, 160));
        // Selection 1 clears ismTransType, which turns translation back to the whole sentence
        // under the same target.
        wordDir.setSelection(1);
        idle();
        assertFalse(Setting.ismTransType());
        assertEquals(Arrays.asList("hallo die Welt "), line(activity, 10, 160, 150, 160));
    }

    @Test
    public void zoomMoveSearchHideAndARowsWebSearch() throws Exception {
        ACamDict activity = open(mPicture).get();
        BitmapEditorLineDict editor = activity.findViewById(R.id.cap_iv_image);
        ScrollFrameCamdict frame = activity.findViewById(R.id.cap_frame);
        spinnerTarget(activity, 3);
        assertEquals(Arrays.asList("[good]bon"), line(activity, 16, 160, 42, 160));

        // The search button opens a browser URI whose query is the recognised word.
        activity.findViewById(R.id.mng_btn_search).performClick();
        assertEquals(Uri.parse("http://www.baidu.com/s?wd=good"), shadowOf(activity).getNextStartedActivity().getData());
        // The panel's first child is the result ListView; clicking row 0 sends a WEB_SEARCH with
        // the recognised word, not its translation.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.contents_view)).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.WEB_SEARCH", search.getAction());
        assertEquals("good", search.getStringExtra("query"));

        Button hide = activity.findViewById(R.id.cap_btn_hide);
        // The hide button toggles the result panel between INVISIBLE and VISIBLE.
        hide.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contents_view).getVisibility());
        hide.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contents_view).getVisibility());

        // 1400 picture pixels over the 320-pixel editor give a ratio of 4.375.
        assertEquals(4.375f, editor.getRatioX(), 0.001f);
        // Zooming out widens the editor by 1.5, from 320 to 480, so the ratio falls to 4.375 /
        // 1.5, about 2.917.
        activity.findViewById(R.id.cap_ib_zoom_out).performClick();
        idle();
        assertEquals(480, editor.getWidth());
        assertEquals(4.375f / 1.5f, editor.getRatioX(), 0.01f);
        // Zoom in restores 320; the following zoom out leaves the editor at 480, wider than the
        // display, so the frame has room to scroll.
        activity.findViewById(R.id.cap_ib_zoom_in).performClick();
        idle();
        assertEquals(320, editor.getWidth());
        activity.findViewById(R.id.cap_ib_zoom_out).performClick();
        idle();

        ImageButton move = activity.findViewById(R.id.set_ismove);
        // Move mode swaps the button icon to move_down.
        move.performClick();
        assertEquals(R.drawable.move_down, shadowOf(move.getDrawable()).getCreatedFromResId());
        // In move mode, dragging from 200,200 to 100,180 scrolls the frame by 100 across and 20
        // down, against the finger's motion, and draws no selection, so the rectangle's right edge
        // stays 0.
        drag(frame, 200, 200, 100, 180);
        assertEquals(100, frame.getScrollX());
        assertEquals(20, frame.getScrollY());
        assertEquals(0, editor.getSelectRectangle().right);
        move.performClick();
        // Pressing the button again leaves move mode and restores the move icon.
        assertEquals(R.drawable.move, shadowOf(move.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuEditTranslatesTheEditedTextAndShareSendsTextAndTranslation() throws Exception {
        ActivityController<ACamDict> controller = open(mPicture);
        ACamDict activity = controller.get();
        spinnerTarget(activity, 3);
        line(activity, 16, 160, 42, 160);

        // Menu item 1 starts NoteEditor for a result, carrying the pending text, the SRC path and
        // the ACamDic flag.
        shadowOf(activity).clickMenuItem(1);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NoteEditor.class.getName(), edit.getComponent().getClassName());
        assertEquals("good ", edit.getStringExtra("ocr_result"));
        assertEquals(SRC, edit.getStringExtra("file_path"));
        assertTrue(edit.getBooleanExtra("ACamDic", false));
        // A bar, as OCR reads a stray stroke, is dropped before the text is translated.
        List<String> rows = result(activity, () -> shadowOf(activity).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("result", "good day|")));
        // The bar at the end of "good day|" is dropped, and each remaining word gets its own row.
        assertEquals(Arrays.asList("[good]bon", "[day]jour"), rows);
        assertEquals("good day", shownText(activity));

        // Menu item 2 starts a chooser wrapping ACTION_SEND, whose text is the shown text followed
        // by each row, each ending in a newline.
        shadowOf(activity).clickMenuItem(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("good day\n[good]bon\n[day]jour\n", send.getStringExtra(Intent.EXTRA_TEXT));

        // The edited text replaces the pending result and is saved as edited.
        controller.pause().stop().destroy();
        // The saved text keeps the bar, because only the copy sent for translation drops it.
        assertEquals("good day|", Util.instance().checkOcr(activity, SRC));
    }

    @Test
    public void theTipsDontShowAgainKeepsItHiddenOnTheNextOpen() throws Exception {
        ActivityController<ACamDict> first = open(mPicture);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        // The first CheckBox in the tip is "don't show again"; checking it before OK clears
        // ismCamDictTipOn.
        find(tip.getWindow().getDecorView(), CheckBox.class, 0).performClick();
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        first.pause().stop().destroy();
        // After reset, getLatestAlertDialog returns null unless the second open shows a dialog.
        ShadowAlertDialog.reset();

        open(mPicture);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Setting.ismCamDictTipOn());
    }

    @Test
    public void aPictureThatCannotBeLoadedGivesPicProblemAndDrawingGoesOnAfterAFailedRecognition() throws Exception {
        File small = Pictures.text(new File(Global.getImgDir(), "test/small.jpg"), 800, 500, "60,180,good");
        ACamDict activity = open(small).get();
        // The 800x500 picture makes the activity toast pic_problem and finish.
        assertEquals(activity.getString(R.string.pic_problem), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Not a JPEG: the image engine has no data, so no recognition runs.
        File broken = new File(Global.getImgDir(), "test/broken.jpg");
        // Three bytes that no image decoder accepts.
        Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
        activity = open(broken).get();
        BitmapEditorLineDict editor = activity.findViewById(R.id.cap_iv_image);
        // Reset so that only the toasts from the two strokes below are counted.
        ShadowToast.reset();
        drag(editor, 10, 100, 60, 100);
        drag(editor, 10, 200, 90, 200);
        // Each stroke gets a waitting_tip_eng toast, one per stroke.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.waitting_tip_eng), ShadowToast.getTextOfLatestToast());
        // A right edge of 90 shows the second stroke was still taken after the first failed.
        assertEquals(90, editor.getSelectRectangle().right);
    }

    @Test
    public void theTranslatorDownOrAnsweringNothingShowsItsMessage() throws Exception {
        ACamDict activity = open(mPicture).get();
        spinnerTarget(activity, 3);
        // The finally block restarts the server even if the assertion fails, so the next test
        // finds it running.
        StandInServer.stop();
        try {
            // Without a server, the panel shows the no-result row followed by the network error.
            assertEquals(Arrays.asList("No Translation Result!", "Error: invalid network!"), line(activity, 16, 160, 42, 160));
        } finally {
            StandInServer.start();
        }

        // A quote is dropped before translation, and the stand-in answers the empty text with an
        // empty string.
        shadowOf(activity).clickMenuItem(1);
        // Reopens NoteEditor so that the text typed there replaces the recognised text.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        List<String> rows = result(activity, () -> shadowOf(activity).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("result", "'")));
        // An empty answer gives the no-result row followed by the server-unavailable message
        // instead of the network error.
        assertEquals(Arrays.asList("No Translation Result!", "Translation server is temporarily unavailable!"), rows);
    }

    @Test
    public void noteEditorsTranslateOpensNoteEditorResultWithTheTranslation() throws Exception {
        // Two spaces keep both words; the bar is dropped; '&' and '#' go as text.
        Intent intent = new Intent().putExtra("file_path", mPicture.getPath()).putExtra("ocr_result", "good  morning & night #2|");
        // setup runs create, start and resume, so the translate button is ready.
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        editor.findViewById(R.id.translation_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        // The second spinner in the translate dialog is the target; index 3 is French.
        find(dialog.getWindow().getDecorView(), Spinner.class, 1).setSelection(3);
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK, a new dialog is showing until the translation comes back.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Intent[] next = new Intent[1];
        // Polls until NoteEditor starts its next activity; the one-element array lets the lambda
        // hand the intent out.
        Device.waitFor(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The text is URL-encoded, so spaces become %20, & becomes %26 and # becomes %23; the
        // double space reaches the server as one, and the bar is gone.
        assertTrue(StandInServer.lastTranslateQuery.endsWith("&from=en&to=fr&text=good%20morning%20%26%20night%20%232"));
        assertEquals(NoteEditorResult.class.getName(), next[0].getComponent().getClassName());
        // The translation goes to NoteEditorResult as ocr_result, together with the unchanged file
        // path.
        assertEquals("bon matin & nuit #2", next[0].getStringExtra("ocr_result"));
        assertEquals(mPicture.getPath(), next[0].getStringExtra("file_path"));
    }

    @Test
    public void noteEditorResultShowsSharesViewsTheImageAndGivesTheTextBack() throws Exception {
        Intent intent = new Intent().putExtra("file_path", mPicture.getPath()).putExtra("ocr_result", "bon matin");
        NoteEditorResult result = Robolectric.buildActivity(NoteEditorResult.class, intent).setup().get();
        assertEquals("bon matin", ((TextView) result.findViewById(R.id.note_result)).getText().toString());

        result.findViewById(R.id.view_result_image_button).performClick();
        Intent view = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view button opens the picture file itself, typed image/jpeg.
        assertEquals(Uri.fromFile(mPicture), view.getData());
        assertEquals("image/jpeg", view.getType());

        result.findViewById(R.id.share_result_button).performClick();
        // Sharing first asks for confirmation; its OK then opens a chooser dialog that holds a
        // ListView.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = find(chooser.getWindow().getDecorView(), ListView.class, 0);
        // The first row opens WebViewActivity with the text and the picture as a stream, and
        // dismisses the chooser.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent weibo = shadowOf(result).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals("bon matin", weibo.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(mPicture), weibo.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(chooser.isShowing());

        // Back is consumed and returns RESULT_OK with the shown text under "result", which is how
        // NoteEditor gets the text back.
        assertTrue(result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertEquals("bon matin", shadowOf(result).getResultIntent().getStringExtra("result"));
    }

    private static ActivityController<ACamDict> open(File picture) {
        // The picture path is what is shown and recognised; SRC is the key under which the results
        // are saved.
        Intent intent = new Intent().putExtra("file_path", picture.getPath()).putExtra("src_path", SRC);
        return Robolectric.buildActivity(ACamDict.class, intent).setup();
    }

    /** Opens the language dialog and lets its spinners report their first selection. */
    private static Spinner[] languageDialog(ACamDict activity) {
        // The dialog is built from a posted click, so the looper must run before the dialog's
        // spinners exist.
        activity.findViewById(R.id.cap_language).performClick();
        idle();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Spinner 0 is the source language and spinner 1 is the target, in depth-first order.
        return new Spinner[] { find(dialog, Spinner.class, 0), find(dialog, Spinner.class, 1) };
    }

    private static void spinnerTarget(ACamDict activity, int target) {
        // Chooses only the target; the source keeps whatever Setting already holds.
        languageDialog(activity)[1].setSelection(target);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Draws a line (or taps) on the picture and returns the rows of the result panel. */
    private static List<String> line(ACamDict activity, float x0, float y0, float x1, float y1) throws Exception {
        BitmapEditorLineDict editor = activity.findViewById(R.id.cap_iv_image);
        // Equal start and end points make a tap instead of a line.
        return result(activity, () -> drag(editor, x0, y0, x1, y1));
    }

    /** Runs the action, then waits for a new result list and for the editor to take touches again. */
    private static List<String> result(ACamDict activity, Runnable action) throws Exception {
        ViewGroup content = activity.findViewById(R.id.contents_view);
        BitmapEditorLineDict editor = activity.findViewById(R.id.cap_iv_image);
        // Remembers the current list, so a list left from an earlier result is not taken as the
        // new one.
        View before = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        action.run();
        // Returns only once the first child is a different view and the editor has set mIsResult.
        Device.waitFor(() -> content.getChildCount() > 0 && content.getChildAt(0) != before && editor.mIsResult);
        ListAdapter adapter = ((ListView) content.getChildAt(0)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are the row strings as shown, brackets included.
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    private static String shownText(ACamDict activity) {
        // Trimmed, because the panel keeps the trailing space that each recognised line carries.
        return ((TextView) activity.findViewById(R.id.contents_strtext_view)).getText().toString().trim();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Down, one move to the end point and up share one down time, so the whole gesture is a
        // single stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        // Without idling, UI work that the gesture posts would not have run before the caller
        // asserts.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted dialog and list updates.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The n-th view of the given class in the tree, depth first. */
    private static <T extends View> T find(View root, Class<T> type, int n) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        // Fails the test when fewer than n + 1 views of the type exist, instead of throwing from
        // get.
        assertTrue(found.size() > n);
        return type.cast(found.get(n));
    }

    private static void collect(View v, Class<?> type, List<View> found) {
        // The root itself counts before its children, so the order is pre-order depth first.
        if (type.isInstance(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }
}
