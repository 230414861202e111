/*
 * Tests the exhibition screens: the list of units for a type, a unit's menu, the news and
 * highlights pager, and the grouped exhibit gallery. Each test starts a screen with the extras it
 * reads, with or without the installed database, and checks lists, toasts, backgrounds and the
 * intents that get started. The tap helper sends a down and an up touch at one spot, and the other
 * helpers read a row's icon bitmap and the drawable resource a view's background was created from.
 */
package com.smart.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.database.HDmain_DataBase;
import com.smart.publics.HD_PublicClass;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExhibitionTest extends AppTestBase {

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Touch events are dispatched instead of calling performClick, so handlers on the touch
        // path are exercised.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static Bitmap icon(ListView list, int row) {
        // ImageAdapter binds null for rows without an icon, so such a row yields a null bitmap
        // here.
        ImageView image = list.getChildAt(row).findViewById(R.id.ImageView01);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void exhibitionListsUnitsOfTheTypeAndOpensTheMenu() throws Exception {
        HD_PublicClass.TYPE = "2";
        HD_CurrentActivity past = start(HD_CurrentActivity.class, null);
        // Without the database, the list screen toasts app_none and shows no rows.
        assertEquals(text(R.string.app_none), lastToast());
        assertEquals(0, ((ListView) past.findViewById(R.id.list)).getChildCount());

        installDatabase();
        past = start(HD_CurrentActivity.class, null);
        ListView list = past.findViewById(R.id.list);
        assertEquals(text(R.string.app_before), ((TextView) past.findViewById(R.id.top_title)).getText());
        // With TYPE 2 the database yields two units; the first row must have an icon and the
        // second none.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("罗马展", ((TextView) list.getChildAt(0).findViewById(R.id.hd_tv1)).getText());
        assertNotNull(icon(list, 0));
        assertNull(icon(list, 1));

        HD_PublicClass.TYPE = "1";
        HD_CurrentActivity current = start(HD_CurrentActivity.class, null);
        list = current.findViewById(R.id.list);
        assertEquals(text(R.string.app_current), ((TextView) current.findViewById(R.id.top_title)).getText());
        // Clicking the second row of the type-1 list opens HD_Class with that unit's name and TYPE
        // "2".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = nextStarted(current);
        assertEquals(HD_Class.class.getName(), opened.getComponent().getClassName());
        assertEquals("兵马俑展", opened.getStringExtra("NAME"));
        assertEquals("2", opened.getStringExtra("TYPE"));
    }

    @Test
    public void aFailedQueryAnswersNullAndTheScreenToasts() throws Exception {
        installDatabase();
        // The test expects the query for the ENGLISH language to fail, so the screen toasts
        // R.string.none and its adapter is empty. The finally block restores CurrentLanguage
        // because the base setup does not reset it.
        HD_PublicClass.CurrentLanguage = "ENGLISH";
        try {
            HD_CurrentActivity current = start(HD_CurrentActivity.class, null);
            assertEquals(text(R.string.none), lastToast());
            assertEquals(0, ((ListView) current.findViewById(R.id.list)).getAdapter().getCount());
        } finally {
            HD_PublicClass.CurrentLanguage = "CHINESE";
        }
        HDmain_DataBase db = new HDmain_DataBase();
        HD_PublicClass.Open_Database(db, HD_PublicClass.DATABASE_PATH);
        // With a limit of 1, GetAllInfo returns exactly one row.
        assertEquals(1, db.GetAllInfo("CHINESE_Book", 1).getCount());
        // The quoted text is bound as a value, so it is compared with Type as it is and matches no
        // row, rather than making the WHERE clause true for every row.
        assertEquals(0, db.GetVoiceList2("CHINESE_Unit", "1' OR '1'='1").getCount());
    }

    @Test
    public void menuBackgroundAndButtonsFollowTheType() throws Exception {
        // Without the database, the news and highlights buttons only toast app_build and open
        // nothing.
        HD_Class bare = start(HD_Class.class, extras("NAME", "秦始皇帝陵", "TYPE", "1"));
        tap(bare.findViewById(R.id.diangqianshow_news));
        assertEquals(text(R.string.app_build), lastToast());
        // Resetting the toasts makes sure the second check cannot pass on the first toast.
        ShadowToast.reset();
        tap(bare.findViewById(R.id.diangqianshow_jingcai));
        assertEquals(text(R.string.app_build), lastToast());
        assertNull(nextStarted(bare));

        installDatabase();
        HD_Class roman = start(HD_Class.class, extras("NAME", "罗马展", "TYPE", "3"));
        // Type 3 uses the hihuang_back background, and its video and news buttons only toast.
        assertEquals(R.drawable.hihuang_back, background(roman.findViewById(R.id.dangqianshow_back)));
        tap(roman.findViewById(R.id.diangqianshow_shipin));
        assertEquals(text(R.string.app_build), lastToast());
        assertNull(nextStarted(roman));
        ShadowToast.reset();
        tap(roman.findViewById(R.id.diangqianshow_news));
        assertEquals(text(R.string.app_build), lastToast());
        assertNull(nextStarted(roman));

        HD_Class unknown = start(HD_Class.class, extras("NAME", "未知", "TYPE", "9"));
        // An unrecognised type 9 gets the dangqian_back2 background. Its show button opens
        // HD_MessageList with TYPE "1", and its video button opens HD_VideoList with the unit's
        // name.
        assertEquals(R.drawable.dangqian_back2, background(unknown.findViewById(R.id.dangqianshow_back)));
        tap(unknown.findViewById(R.id.diangqianshow_show));
        Intent exhibits = nextStarted(unknown);
        assertEquals(HD_MessageList.class.getName(), exhibits.getComponent().getClassName());
        assertEquals("1", exhibits.getStringExtra("TYPE"));
        tap(unknown.findViewById(R.id.diangqianshow_shipin));
        Intent videos = nextStarted(unknown);
        assertEquals(HD_VideoList.class.getName(), videos.getComponent().getClassName());
        assertEquals("未知", videos.getStringExtra("NAME"));
    }

    @Test
    public void newsAndHighlightsDownloadThenOpenThePager() throws Exception {
        installDatabase();
        HD_Class menu = start(HD_Class.class, extras("NAME", "秦始皇帝陵", "TYPE", "1"));
        // Each pair names the local folder and the server directory it is downloaded from: news
        // from NEWS and jingcai from MOMENT.
        String[][] buttons = {{"news", "NEWS"}, {"jingcai", "MOMENT"}};
        int[] ids = {R.id.diangqianshow_news, R.id.diangqianshow_jingcai};
        for (int i = 0; i < 2; i++) {
            final String folder = buttons[i][0];
            tap(menu.findViewById(ids[i]));
            // The download runs in the background, so the test waits until the pager starts. The
            // pager gets the folder, an image count of 2 and TYPE "1".
            waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
            Intent news = nextStarted(menu);
            assertEquals(HD_News.class.getName(), news.getComponent().getClassName());
            assertEquals(folder, news.getStringExtra("PATH"));
            assertEquals(2, news.getIntExtra("NUM", 0));
            assertEquals("1", news.getStringExtra("TYPE"));
            assertTrue(new File(HD_PublicClass.RESOURCE_PATH + "/" + folder + "/101.jpg").exists());
        }
        // Once the server is stopped, the menu must still open the news pager from the files
        // already downloaded, within 200 ms of looper time.
        server.stop();
        tap(menu.findViewById(R.id.diangqianshow_news));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("news", nextStarted(menu).getStringExtra("PATH"));
    }

    @Test
    public void galleryShowsGroupsAndOpensItemsAfterDownloadingTheirGroup() throws Exception {
        installDatabase();
        HD_MessageList gallery = start(HD_MessageList.class, extras("NAME", "秦始皇帝陵", "TYPE", "1"));
        ExpandableListView groups = gallery.findViewById(R.id.list);
        // Both groups start expanded, and the second group's grid shows four exhibits.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertTrue(groups.isGroupExpanded(0) && groups.isGroupExpanded(1));
        GridView grid = groups.getChildAt(1).findViewById(R.id.gv);
        assertEquals(4, grid.getChildCount());

        // Clicking the fourth item downloads its group, which puts 1103.html in place, then opens
        // HD_PLayActivity with PATH "1", the two-digit POSITION "03", the item's name and NUM 4.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        assertTrue(new File(HD_PublicClass.RESOURCE_PATH + "/CHINESE/1103/1103.html").exists());
        Intent player = nextStarted(gallery);
        assertEquals(HD_PLayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1", player.getStringExtra("PATH"));
        assertEquals("03", player.getStringExtra("POSITION"));
        assertEquals("玉璧", player.getStringExtra("NAME"));
        assertEquals(4, player.getIntExtra("NUM", 0));

        // A click with a null view still opens the player, and position 0 gives POSITION "00". The
        // test does not wait here because the group's files are already present.
        grid.performItemClick(null, 0, 0);
        assertEquals("00", nextStarted(gallery).getStringExtra("POSITION"));
    }
}
