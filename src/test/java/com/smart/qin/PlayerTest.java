/*
 * Tests the narrated exhibit pager, the news picture pager, the video player and the trailer
 * pager. Narration rests on ShadowMediaPlayer: addNarration registers a 61-second mp3 before a
 * screen prepares it. checkNarration then drives play, pause, seek, call interruptions, the panel
 * and the share button on any screen with those views. phoneState simulates calls by setting the
 * telephony state and broadcasting the change; the pager tests read a "current/total" counter from
 * the top title.
 */
package com.smart.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.smart.publics.HD_PublicClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlayerTest extends AppTestBase {

    /**
     * Pager screens write a counter such as 1/2 here; the video screen writes the NAME it was
     * given.
     */
    private static String title(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.top_title)).getText().toString();
    }

    /**
     * Returns the resource id the view's background was built from.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Sets the call state before broadcasting, then idles the main looper so that receivers
     * registered by the screen react before the caller asserts.
     */
    static void phoneState(int state) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Narration controls shared by the exhibit player and the exhibit detail screen. */
    static void checkNarration(android.app.Activity screen, String page) {
        assertEquals("file:///" + page, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        // The registered 61000 ms duration is shown as minutes and seconds: 61 s gives 01:01.
        assertEquals("01:01", ((TextView) screen.findViewById(R.id.tv_totle)).getText().toString());
        // Reads the screen's MediaPlayer from its field named play, so renaming that field breaks
        // these checks.
        MediaPlayer player = ReflectionHelpers.getField(screen, "play");
        assertTrue(player.isPlaying());
        View play = screen.findViewById(R.id.image_play);
        // While playing, the button shows the pause drawable; after a pause, it shows playing.
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.playing, background(play));
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, background(play));
        SeekBar bar = screen.findViewById(R.id.seekbar);
        // Acts as a user drag to 30000. After the looper idles, the player is at 30000 ms or
        // later, so progress is a position in milliseconds.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getCurrentPosition() >= 30000);

        // Ringing and an answered call both pause; the idle state resumes the playback that the
        // call stopped.
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.isPlaying());
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());
        // A manual pause before the next call; the player must stay paused when ringing starts.
        play.performClick();
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());

        screen.findViewById(R.id.but_down).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.jing_lin).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.but_up).getVisibility());
        screen.findViewById(R.id.but_up).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.jing_lin).getVisibility());

        screen.findViewById(R.id.top_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(screen).getAction());
    }

    /**
     * ShadowMediaPlayer needs media info for each data source it is given. This registers 61000
     * ms, with no preparation delay, for the mp3 path.
     */
    static void addNarration(String mp3) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(61000, 0));
    }

    @Test
    public void exhibitPlayerPagesThroughTheGroupWithNarration() throws Exception {
        // NUM 2 makes a two-page pager. The first page narrates CHINESE/1100/1100 and the second
        // shows the 1101 page.
        install("SHOW", "11", "CHINESE");
        String item = HD_PublicClass.RESOURCE_PATH + "/CHINESE/1100/1100";
        addNarration(item + ".mp3");
        ActivityController<HD_PLayActivity> controller = Robolectric.buildActivity(HD_PLayActivity.class,
                new Intent().putExtras(extras("PATH", "1", "NAME", "铜车马", "TYPE", "1", "POSITION", "00", "NUM", 2)));
        HD_PLayActivity player = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = player.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", title(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.re_down).getVisibility());
        checkNarration(player, item + ".html");

        MediaPlayer first = ReflectionHelpers.getField(player, "play");
        // Turning the page releases the first player, which reaches END, and loads the next item's
        // page; re_down is hidden on page 2.
        pager.setCurrentItem(1);
        assertEquals("2/2", title(player));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(View.GONE, player.findViewById(R.id.re_down).getVisibility());
        assertEquals("file:///" + HD_PublicClass.RESOURCE_PATH + "/CHINESE/1101/1101.html",
                shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl());

        // Coming back builds a new player, read again from the field, and it plays. Destroying the
        // screen after a pause releases it too.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer again = ReflectionHelpers.getField(player, "play");
        assertTrue(again.isPlaying());
        player.findViewById(R.id.image_play).performClick();
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
    }

    @Test
    public void newsPagerShowsNumberedPicturesWithFallback() throws Exception {
        installDatabase();
        install("NEWS", "101", "news");
        // NUM 3 gives three pages. Page 1 shows news/100.jpg, and page 3 falls back to
        // database/news.jpg.
        HD_News news = start(HD_News.class, extras("PATH", "news", "NUM", 3, "TYPE", "1"));
        ViewPager pager = news.findViewById(R.id.testViewPager1);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", title(news));
        assertTrue(pictures(pager).contains(HD_PublicClass.RESOURCE_PATH + "/news/100.jpg"));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", title(news));
        assertTrue(pictures(pager).contains(HD_PublicClass.RESOURCE_PATH + "/database/news.jpg"));
    }

    /** The files the pager's live pages were decoded from. */
    private static java.util.Set<String> pictures(ViewPager pager) {
        // ViewPager keeps only the current page and its neighbours as children, so the set holds a
        // few paths and callers test contains rather than equality.
        java.util.Set<String> files = new java.util.HashSet<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            BitmapDrawable page = (BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable();
            files.add(shadowOf(page.getBitmap()).getCreatedFromPath());
        }
        return files;
    }

    @Test
    public void videoPlaysItsFileAndClosesAtTheEndOrOnACall() throws Exception {
        install("VIEW", "101", "shipin");
        ActivityController<HD_Video> controller = Robolectric.buildActivity(HD_Video.class,
                new Intent().putExtras(extras("PATH", "101", "NAME", "铜车马修复"))).setup();
        HD_Video video = controller.get();
        VideoView view = video.findViewById(R.id.video);
        assertEquals(HD_PublicClass.RESOURCE_PATH + "/shipin/101.mp4", shadowOf(view).getVideoPath());
        assertEquals("铜车马修复", title(video));
        // An idle call state leaves the video open, while completion finishes the screen.
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(video.isFinishing());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        // After destroy, no receiver for phone state changes remains registered.
        controller.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));

        HD_Video called = start(HD_Video.class, extras("PATH", "101", "NAME", "铜车马修复"));
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(called.isFinishing());

        // A PATH with no file on disk toasts app_build and leaves the video path unset.
        HD_Video missing = start(HD_Video.class, extras("PATH", "999", "NAME", "无"));
        assertEquals(text(R.string.app_build), lastToast());
        assertNull(shadowOf((VideoView) missing.findViewById(R.id.video)).getVideoPath());
    }

    @Test
    public void trailersListOpensThePagerWithCaptions() throws Exception {
        installDatabase();
        HD_Trailer trailers = start(HD_Trailer.class, null);
        android.widget.ListView list = trailers.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 opens the trailer pager with the row count as NUM and the row position as
        // POSITION.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = nextStarted(trailers);
        assertEquals(HD_TrialerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("NUM", 0));
        assertEquals(1, opened.getIntExtra("POSITION", -1));

        // The pager is built from the intent the list sent, so it opens at item 1 with that item's
        // caption.
        HD_TrialerActivity pager = org.robolectric.Robolectric.buildActivity(HD_TrialerActivity.class, opened)
                .setup().get();
        ViewPager view = pager.findViewById(R.id.mypager);
        TextView caption = pager.findViewById(R.id.web);
        assertEquals(1, view.getCurrentItem());
        assertEquals("2/2", title(pager));
        assertEquals("丝路展：讲述丝绸之路上的文化交流。", caption.getText().toString());
        view.setCurrentItem(0);
        assertEquals("1/2", title(pager));
        assertEquals("秦汉文明展：汇集秦汉两代文物精品。", caption.getText().toString());
        // view_but hides the view_lin panel, and but1 shows it again.
        pager.findViewById(R.id.view_but).performClick();
        assertEquals(View.GONE, pager.findViewById(R.id.view_lin).getVisibility());
        pager.findViewById(R.id.but1).performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.view_lin).getVisibility());
    }
}
