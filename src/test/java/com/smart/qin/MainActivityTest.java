/*
 * Checks the home screen on a 1080 by 1920 screen at mdpi, where density 1 makes dp equal to px.
 * Covered are removal of an old resource folder at launch, tile sizes derived from the screen
 * width, press-and-release tile navigation, the double-back exit and the first-run database
 * download after the intro. The tests not about the intro set the static HD_PublicClass.IN to 0
 * before starting; the intro test leaves it alone and idles the main looper instead.
 */
package com.smart.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.smart.publics.HD_PublicClass;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class MainActivityTest extends AppTestBase {

    @Test
    public void launchRemovesOldFolderAndSizesTilesFromScreenWidth() throws Exception {
        // Qin_Res06 holds a non-empty database folder, so launch must delete it with its contents
        // for the parent check to pass.
        File old = new File(Environment.getExternalStorageDirectory(), "Qin_Res06/database");
        old.mkdirs();
        new File(old, "qin.db").createNewFile();
        HD_PublicClass.IN = 0;
        MainActivity main = start(MainActivity.class, null);
        assertFalse(old.getParentFile().exists());
        // With 1080 px of width, each tile is 360 px wide (a third of the screen) and 900, 450 or
        // 300 px tall depending on the tile.
        int[][] sizes = {{R.id.main_anniu1, 900}, {R.id.main_anniu2, 450}, {R.id.main_anniu3, 450},
                {R.id.main_anniu4, 300}, {R.id.main_anniu5, 300}, {R.id.main_anniu6, 300}};
        for (int[] size : sizes) {
            ImageView tile = main.findViewById(size[0]);
            assertEquals(360, tile.getLayoutParams().width);
            assertEquals(size[1], tile.getLayoutParams().height);
        }
    }

    @Test
    public void pressLightsTileAndReleaseOpensItsScreen() {
        HD_PublicClass.IN = 0;
        MainActivity main = start(MainActivity.class, null);
        Object[][] tiles = {{R.id.main_anniu1, HD_CurrentActivity.class, "1"},
                {R.id.main_anniu2, HD_Trailer.class, null},
                {R.id.main_anniu3, HD_CurrentActivity.class, "2"},
                {R.id.main_anniu4, HD_Books.class, null}, {R.id.main_anniu5, HD_Capture.class, null},
                {R.id.main_anniu6, HD_OverView.class, null}};
        for (Object[] tile : tiles) {
            ImageView view = main.findViewById((Integer) tile[0]);
            // A press only tints the tile with a colour filter; nothing starts until the release.
            touch(view, MotionEvent.ACTION_DOWN);
            assertNotNull(view.getColorFilter());
            assertNull(nextStarted(main));
            touch(view, MotionEvent.ACTION_UP);
            assertEquals(((Class<?>) tile[1]).getName(), nextStarted(main).getComponent().getClassName());
            // Tiles 1 and 3 open the same screen and differ by the TYPE static, "1" or "2".
            if (tile[2] != null) {
                assertEquals(tile[2], HD_PublicClass.TYPE);
            }
        }
        ImageView first = main.findViewById(R.id.main_anniu1);
        touch(first, MotionEvent.ACTION_DOWN);
        // A cancelled gesture after a press starts nothing.
        touch(first, MotionEvent.ACTION_CANCEL);
        assertNull(nextStarted(main));
    }

    /**
     * Builds an event at (1, 1) inside the view, with equal down and event times and no meta
     * state.
     */
    private static void touch(ImageView view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        HD_PublicClass.IN = 0;
        MainActivity main = start(MainActivity.class, null);
        // The two presses arrive back to back, well inside the two-second window. The first only
        // warns with the app_exit toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(text(R.string.app_exit), lastToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void introEndDownloadsTheDatabaseOnce() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.main_anniu6).isShown());
        // Done once the database file exists and the temporary database.zip is gone, which means
        // it was unpacked and then deleted.
        waitFor(() -> new File(HD_PublicClass.DATABASE_PATH).exists()
                && !new File(HD_PublicClass.RESOURCE_PATH + "/tem/database.zip").exists());
        assertTrue(new File(HD_PublicClass.RESOURCE_PATH + "/database/c_overview.html").exists());

        // A second launch with the database present must raise no dialog. The reset drops the
        // dialog recorded earlier, so only a new one would show.
        ShadowAlertDialog.reset();
        start(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
