package mellerel.doc.reader.eu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvatia.weibo.OAuthConstant;
import cn.fenvatia.weibo.Status;
import cn.fenvatia.weibo.Weibo;
import cn.fenvatia.weibo.http.AccessToken;

import com.taobao.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Sharing a note to Sina Weibo (stand-in) through WebViewActivity and ShareActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The note is 43 characters long, so the first test expects the counter to read 140 - 43 = 97.
     */
    private static final String NOTE = "The quick brown fox jumps over the lazy dog";

    @Before
    public void setUp() {
        Device.setUp();
        // Posts left by an earlier test would break the size checks and the posts().get(0) and
        // get(1) lookups.
        Weibo.posts().clear();
        // A new process: nobody has signed in.
        OAuthConstant.getInstance().setAccessToken(new AccessToken(null, null));
        // As on a phone, the system's last connectivity broadcast is sticky: ShareActivity's
        // finish registers for it to close WebViewActivity.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void noteEditorSharesTheNoteWithItsPictureToWeibo() throws Exception {
        File picture = new File(Global.completeManagePath("note.jpg"));
        picture.getParentFile().mkdirs();
        // The image is 500 px high; with the 64 px text size, two baselines 180 px apart fit in
        // it.
        Pictures.text(picture, 1400, 500, "60,180,The quick brown fox", "60,360,jumps over the lazy dog");
        Bundle extras = new Bundle();
        // file_path and ocr_result give the editor the picture and the text it shares; ACamDic is
        // passed as set.
        extras.putString("file_path", picture.getPath());
        extras.putString("ocr_result", NOTE);
        extras.putBoolean("ACamDic", true);
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteEditor.class).putExtras(extras)).setup().get();

        editor.findViewById(R.id.share_button).performClick();
        // Sharing first shows this dialog; its positive button attaches the picture, which the
        // later preview and post checks rely on.
        AlertDialog attach = ShadowAlertDialog.getLatestAlertDialog();
        attach.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the queued work so that the service list dialog is the latest one.
        idle();
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Row 0 is checked by rendering it through the list's adapter and reading its
        // share_item_text label.
        assertEquals(editor.getString(R.string.about_sina_weibo),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.share_item_text)).getText().toString());
        // Clicking the Weibo row does not open ShareActivity; it starts WebViewActivity for
        // sign-in, which Robolectric records here instead of launching.
        list.performItemClick(null, 0, 0);
        Intent web = shadowOf(editor).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        // Building the recorded intent loads the sign-in page, and that URL carries the request
        // token the callback must echo.
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        String url = shadowOf((WebView) webView.findViewById(R.id.webview)).getLastLoadedUrl();
        String token = tokenOf(url);
        assertTrue(url, url.endsWith("&display=mobile"));

        // The same token plus a verifier, as the provider's redirect would carry them.
        ShareActivity share = openCallback("oauth_token=" + token + "&oauth_verifier=4711");
        EditText text = (EditText) share.findViewById(R.id.etEdit);
        assertEquals(NOTE, text.getText().toString());
        assertEquals(String.valueOf(140 - NOTE.length()), counter(share).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_mblog_view_relativeLayout).getVisibility());
        // The preview is visible and has a drawable because the picture was attached in the first
        // dialog.
        assertNotNull(((ImageView) share.findViewById(R.id.imageView)).getDrawable());

        share.findViewById(R.id.btnSend).performClick();
        assertEquals(share.getString(R.string.about_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Weibo.posts().size());
        Status post = Weibo.posts().get(0);
        assertEquals(NOTE, post.getText());
        // Canonical files are compared so that two spellings of the same path still match.
        assertEquals(picture.getCanonicalFile(), post.getPicture().getCanonicalFile());
        // The post is made under the token that ShareActivity saved under ACCESS_TOKEN_TOKEN.
        assertEquals(share.getSharedPreferences(ShareActivity.ACCESS_TOKEN, 0)
                .getString(ShareActivity.ACCESS_TOKEN_TOKEN, null), post.getUser());
        assertTrue(share.isFinishing());
        // Only share is finishing at this point; idle lets the queued close reach WebViewActivity.
        idle();
        assertTrue(webView.isFinishing());
    }

    @Test
    public void sendIsRefusedWithoutSignInAndForARepeatedText() {
        // Building WebViewActivity stores a request token in OAuthConstant, which the next step
        // reads instead of parsing a URL.
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra(Intent.EXTRA_TEXT, "Hello Weibo")).setup();
        // Without an oauth_verifier the sign-in is not completed. Send then shows about_fialure
        // and the screen stays open.
        ShareActivity unsigned = openCallback("oauth_token=" + OAuthConstant.getInstance().getRequestToken().getToken());
        unsigned.findViewById(R.id.btnSend).performClick();
        assertEquals(unsigned.getString(R.string.about_fialure), ShadowToast.getTextOfLatestToast());
        assertFalse(unsigned.isFinishing());

        // A null picture leaves the preview GONE and the post without a picture.
        ShareActivity share = signIn("Hello Weibo", null);
        assertEquals(View.GONE, share.findViewById(R.id.share_mblog_view_relativeLayout).getVisibility());
        share.findViewById(R.id.btnSend).performClick();
        assertEquals(share.getString(R.string.about_success), ShadowToast.getTextOfLatestToast());
        assertNull(Weibo.posts().get(0).getPicture());

        // Sending the same text again is refused with about_repeat_msg and adds no post.
        ShareActivity again = signIn("Hello Weibo", null);
        again.findViewById(R.id.btnSend).performClick();
        assertEquals(again.getString(R.string.about_repeat_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, Weibo.posts().size());

        // With no saved token, the token of this session sends.
        ShareActivity session = signIn("Hello again", null);
        // The preferences are cleared after the activity opened, so only OAuthConstant's token
        // remains. The post lands at index 1 because the repeat was refused.
        session.getSharedPreferences(ShareActivity.ACCESS_TOKEN, 0).edit().clear().commit();
        session.findViewById(R.id.btnSend).performClick();
        assertEquals(session.getString(R.string.about_success), ShadowToast.getTextOfLatestToast());
        assertEquals(OAuthConstant.getInstance().getToken(), Weibo.posts().get(1).getUser());
    }

    @Test
    public void aPictureSharedAsAGalleryLinkIsSentAsItsFile() throws Exception {
        // The picture is reached only through a MediaStore content URI. Row 9 of
        // LoadPictureTest.Gallery, registered under the media authority, holds the JPEG type and
        // the file path.
        File picture = Pictures.text(new File(Global.getImgDir(), "shared.jpg"), 1024, 400, "40,200,Shared");
        Robolectric.buildContentProvider(LoadPictureTest.Gallery.class).create("media");
        LoadPictureTest.Gallery.ROWS.put("9", new String[] { "image/jpeg", picture.getPath() });
        // signIn only completes sign-in here; the ShareActivity it opens is left unused.
        signIn("Hello Weibo", null);
        Intent shared = new Intent(Intent.ACTION_VIEW, Uri.parse("fenvatia://ShareActivity"))
                .putExtra(Intent.EXTRA_TEXT, "A picture")
                .putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9"));
        // ShareActivity resolves EXTRA_STREAM through the provider to the file, which the post
        // then carries.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shared).setup().get();
        share.findViewById(R.id.btnSend).performClick();
        assertEquals(share.getString(R.string.about_success), ShadowToast.getTextOfLatestToast());
        assertEquals(picture.getCanonicalFile(), Weibo.posts().get(0).getPicture().getCanonicalFile());
    }

    @Test
    public void counterShowsWhatIsLeftAndRefusesTextPast140() throws Exception {
        File picture = Pictures.text(new File(Global.getImgDir(), "clear.jpg"), 1024, 400, "40,200,Clear");
        StringBuilder longText = new StringBuilder();
        // Appending 6-character chunks until the length reaches 150 takes 25 chunks, which gives
        // exactly 150 characters, 10 over the limit.
        while (longText.length() < 150) {
            longText.append("abcde ");
        }
        ShareActivity share = signIn(longText.toString(), Uri.fromFile(picture));
        EditText text = (EditText) share.findViewById(R.id.etEdit);
        Button send = (Button) share.findViewById(R.id.btnSend);
        // ShareActivity cuts the 150 characters to 140 ending in "...", so the counter starts at
        // 0.
        assertEquals(140, text.getText().length());
        assertTrue(text.getText().toString().endsWith("..."));
        assertEquals("0", counter(share).getText().toString());

        // At 142 characters the counter shows the 2 over the limit in red, and send is disabled.
        text.append("xy");
        assertEquals("2", counter(share).getText().toString());
        assertEquals(Color.RED, counter(share).getCurrentTextColor());
        assertFalse(send.isEnabled());
        // Deleting 12 leaves 130 characters: 10 left, the gray color back, and send enabled.
        text.getText().delete(0, 12);
        assertEquals("10", counter(share).getText().toString());
        assertEquals(share.getResources().getColor(R.color.text_num_gray), counter(share).getCurrentTextColor());
        assertTrue(send.isEnabled());

        // Confirming the clear dialog empties the text, resets the counter to 140 and also hides
        // the picture preview.
        share.findViewById(R.id.ll_text_limit_unit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", text.getText().toString());
        assertEquals("140", counter(share).getText().toString());
        assertEquals(View.GONE, share.findViewById(R.id.share_mblog_view_relativeLayout).getVisibility());
    }

    @Test
    public void closeAndBackFinishBothScreens() {
        ShareActivity share = signIn("Close me", null);
        // Close, and later the back key, each finish ShareActivity. After idle they also finish
        // the WebViewActivity recorded by signIn.
        share.findViewById(R.id.btnClose).performClick();
        idle();
        assertTrue(share.isFinishing());
        assertTrue(lastWebView.isFinishing());

        share = signIn("Back", null);
        share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(share.isFinishing());
        assertTrue(lastWebView.isFinishing());
        // Neither way out posts anything.
        assertTrue(Weibo.posts().isEmpty());
    }

    @Test
    public void adViewRendersTheTextAdAndOpensItsUrlOnAClick() throws Exception {
        // A bare Activity hosts the AdView, so none of the app's own screens take part.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView ad = new AdView(activity);
        activity.setContentView(ad);
        ad.setPublisherId("pub-7");
        // The ad arrives asynchronously; waitFor polls until a container is on top.
        ad.requestAds();
        ViewGroup container = waitFor(ad, null);
        // The container holds five children in order: background TextView, picture, publisher
        // line, width line and logo.
        assertEquals(5, container.getChildCount());
        TextView background = (TextView) container.getChildAt(0);
        assertArrayEquals(new int[] { Color.parseColor("#ffd217"), Color.parseColor("#ff9900") },
                ((GradientDrawable) background.getBackground()).getColors());
        assertEquals("Ad for publisher pub-7", ((TextView) container.getChildAt(2)).getText().toString());
        assertEquals("Requested width 320", ((TextView) container.getChildAt(3)).getText().toString());
        ImageView picture = (ImageView) container.getChildAt(1);
        ImageView logo = (ImageView) container.getChildAt(4);
        // The picture and logo drawables arrive later. Up to 300 rounds of a 10 ms sleep plus
        // idle, about 3 s, wait for both.
        for (int i = 0; i < 300 && (picture.getDrawable() == null || logo.getDrawable() == null); i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(picture.getDrawable());
        assertNotNull(logo.getDrawable());

        // The container and the logo each start a chooser wrapping one ACTION_VIEW for the click
        // URL, which carries the publisher id and the requested width 320.
        container.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/ads/click?pid=pub-7&w=320", view.getDataString());
        logo.performClick();
        assertEquals(view.getDataString(),
                ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void adViewRefreshesOnItsInterval() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView ad = new AdView(activity);
        activity.setContentView(ad);
        // With an interval of 1, a second ad must come no sooner than 0.9 s after the first, as
        // asserted below.
        ad.setRefreshInterval(1);
        ad.requestAds();
        ViewGroup first = waitFor(ad, null);
        long shown = System.nanoTime();
        ViewGroup second = waitFor(ad, first);
        assertTrue(System.nanoTime() - shown >= 900000000L);
        // The new container is filled, the old one emptied, and the AdView keeps a single child.
        assertEquals(5, second.getChildCount());
        assertEquals(0, first.getChildCount());
        assertEquals(1, ad.getChildCount());
        // A new AdView stops the refreshes of earlier ones.
        new AdView(activity);
    }

    /**
     * Waits up to 10 s for the ad view to show a container other than old on top.
     */
    private static ViewGroup waitFor(AdView ad, View old) throws InterruptedException {
        // Each round advances the main looper's clock by 10 ms to run posted and delayed tasks,
        // then sleeps 10 ms of real time so work on other threads can progress.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The top child is the last one; when the AdView is empty, index -1 makes getChildAt
            // return null.
            View top = ad.getChildAt(ad.getChildCount() - 1);
            // old is null on the first wait, so any container counts; later waits skip the
            // container already seen.
            if (top != null && top != old) {
                return (ViewGroup) top;
            }
            Thread.sleep(10);
        }
        fail("no new ad shown");
        // fail throws, so this return only satisfies the compiler.
        return null;
    }

    /**
     * Set by signIn and read by closeAndBackFinishBothScreens; it is the WebViewActivity of the
     * latest sign-in.
     */
    private WebViewActivity lastWebView;

    /**
     * The Weibo row's intent as the share lists send it, then the provider's callback.
     */
    private ShareActivity signIn(String text, Uri picture) {
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // These are the extras a share list puts on the Weibo row's intent; a null picture is
        // stored as a null EXTRA_STREAM.
        web.putExtra(Intent.EXTRA_TEXT, text);
        web.putExtra(Intent.EXTRA_STREAM, picture);
        lastWebView = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        String url = shadowOf((WebView) lastWebView.findViewById(R.id.webview)).getLastLoadedUrl();
        // The verifier lets this sign-in complete, unlike the callback without one in
        // sendIsRefusedWithoutSignInAndForARepeatedText.
        return openCallback("oauth_token=" + tokenOf(url) + "&oauth_verifier=4711");
    }

    private static String tokenOf(String url) {
        // Returns null when the URL has no oauth_token parameter.
        return Uri.parse(url).getQueryParameter("oauth_token");
    }

    /**
     * The provider's redirect after sign-in, which the system hands to ShareActivity.
     */
    private static ShareActivity openCallback(String query) {
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("fenvatia://ShareActivity?" + query));
        // The manifest must route this scheme and host to ShareActivity. If the intent filter
        // stops matching, the test fails here rather than later inside ShareActivity.
        assertEquals(ShareActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(callback, 0).activityInfo.name);
        return Robolectric.buildActivity(ShareActivity.class, callback).setup().get();
    }

    private static TextView counter(Activity share) {
        // tv_text_limit shows the characters left, or how far the text is over the limit.
        return (TextView) share.findViewById(R.id.tv_text_limit);
    }

    private static void idle() {
        // Runs every main-looper task due now without advancing the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
