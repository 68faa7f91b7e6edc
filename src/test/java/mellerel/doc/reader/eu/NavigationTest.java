/*
 * Robolectric tests check the main screen's start, the trial limit, Setting persistence and the
 * picture database. At start the seven buttons show, the thumbnail directory exists, a push token
 * is set and no dialog appears. Eleven trial counts saved before start bring up the registration
 * tip. Setting values survive save and a fresh load. A picture row for a path can be written,
 * rewritten, turned and deleted. Each test begins from Device.setUp.
 */
package mellerel.doc.reader.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import com.ixletra.Helper.ImagedbUtil;
import com.ixletra.Helper.Util;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start, the trial limit, the settings store and the picture database.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void startShowsTheMainScreenAndRegistersForPush() {
        ANavigation activity = Robolectric.setupActivity(ANavigation.class);
        int[] buttons = { R.id.btn_cap_dict, R.id.btn_load_dict, R.id.btn_photo_manage, R.id.btn_setting,
                R.id.btn_about, R.id.btn_market, R.id.btn_market_allsoft };
        for (int id : buttons) {
            View button = activity.findViewById(id);
            assertTrue(button instanceof Button);
            assertTrue(button.isShown());
        }
        assertTrue(new File(Global.getManageThumbDir()).isDirectory());
        assertNotNull(XGPushManager.getToken(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreThanTenTrialsWithoutLicenceOpenTheRegistrationTip() {
        // Eleven calls, saved before the screen starts, put the count past ten, so the screen
        // opens the tip titled reg_menu_register.
        for (int i = 0; i < 11; i++) {
            Setting.setTrialTimes();
        }
        Setting.save();
        ANavigation activity = Robolectric.setupActivity(ANavigation.class);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        assertEquals(activity.getString(R.string.reg_menu_register), shadowTitle(tip));
    }

    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void settingsComeBackAfterSaveAndAFreshLoad() {
        // A fresh load gives source language 0 and the novice guide on.
        assertTrue(Setting.load());
        assertEquals(0, Setting.getSourceLanguage());
        assertTrue(Setting.getNoviceGuide());
        Setting.setSourceLanguage(3);
        Setting.setTranLanguage(5);
        Setting.setBlurDetection(true);
        Setting.setNoviceGuide(false);
        Setting.setmCamDictTipOn(false);
        Setting.setmTransType(false);
        Setting.setLicense("1234");
        Setting.setTrialTimes();
        Setting.save();
        // These changes come after save and are not saved, so the next load must bring back 3 and
        // false.
        Setting.setSourceLanguage(0);
        Setting.setNoviceGuide(true);
        assertTrue(Setting.load());
        assertEquals(3, Setting.getSourceLanguage());
        assertEquals(5, Setting.getTranLanguage());
        assertTrue(Setting.isBlurDetectionOn());
        assertFalse(Setting.getNoviceGuide());
        assertFalse(Setting.ismCamDictTipOn());
        assertFalse(Setting.ismTransType());
        assertEquals("1234", Setting.getLicense());
        // The single setTrialTimes call above reads back as 1.
        assertEquals(1, Setting.getTrialTimes());
    }

    @Test
    public void pictureRowsAreCreatedUpdatedTurnedAndDeletedByPath() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String path = Global.completeManagePath("a.jpg");
        Util util = Util.instance();
        // save creates the row with its text; saveOcr then replaces the text and saveAngle sets
        // the angle for the same path.
        util.save("first text", path, context);
        assertEquals("first text", util.checkOcr(context, path));
        util.saveOcr("second text", path, context);
        assertEquals("second text", util.checkOcr(context, path));
        util.saveAngle(90, path, context);

        ImagedbUtil db = new ImagedbUtil(context);
        db.open();
        // Selects KEY and ANGLE for rows matching the path; exactly one row must exist, so all
        // three writes hit the same row.
        Cursor cursor = db.getCursorArgs(new String[] { db.getKEY(), db.getANGLE() }, new String[] { path });
        assertEquals(1, cursor.getCount());
        assertEquals(90, cursor.getInt(cursor.getColumnIndexOrThrow(db.getANGLE())));
        int key = cursor.getInt(cursor.getColumnIndexOrThrow(db.getKEY()));
        cursor.close();
        db.delete(key);
        db.close();
        db.close();
        // Once the row is deleted by its key, checkOcr finds no text for the path and returns
        // null.
        assertNull(util.checkOcr(context, path));
    }
}
