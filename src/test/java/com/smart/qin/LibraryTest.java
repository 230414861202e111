/*
 * Drives the video list and the book screens under Robolectric. Each test seeds content with
 * installDatabase where it needs rows, starts a screen with extras, clicks its grid or list cells
 * and checks the intents, toasts and drawables that result. Downloads come from the base class's
 * content server; the last test stops that server to show that a second open needs no network.
 */
package com.smart.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.HD_PDF;
import com.smart.publics.HD_PublicClass;

import org.junit.Test;

/** The video list and the books. */
public class LibraryTest extends AppTestBase {

    /**
     * Gets a new view for the cell at position from the adapter, passing no view to recycle, and
     * returns its relay child, the view whose click the screen handles.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.relay);
    }

    @Test
    public void videoListDownloadsAMissingVideoThenPlaysIt() throws Exception {
        installDatabase();
        HD_VideoList videos = start(HD_VideoList.class, extras("TYPE", "1", "NAME", "秦始皇帝陵"));
        ExpandableListView groups = videos.findViewById(R.id.list);
        // TYPE 1 gives two groups. Child view 1 of the expandable list is a row holding a grid of
        // two videos.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        GridView grid = groups.getChildAt(1).findViewById(R.id.gv);
        assertEquals(2, grid.getAdapter().getCount());

        // The first video is not on disk yet, so the click downloads it before HD_Video starts;
        // waitFor polls until a start is recorded rather than asserting at once.
        cell(grid, 0).performClick();
        waitFor(() -> shadowOf(videos).peekNextStartedActivity() != null);
        Intent player = nextStarted(videos);
        assertEquals(HD_Video.class.getName(), player.getComponent().getClassName());
        assertEquals("101", player.getStringExtra("PATH"));
        assertEquals("铜车马修复", player.getStringExtra("NAME"));

        // With no active network, the first video still plays because it is now downloaded. The
        // second was never fetched, so its click gives the app_net toast instead of a start.
        shadowOf((ConnectivityManager) videos.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        cell(grid, 0).performClick();
        assertEquals("101", nextStarted(videos).getStringExtra("PATH"));
        cell(grid, 1).performClick();
        assertEquals(text(R.string.app_net), lastToast());
    }

    @Test
    public void booksListOneRowPerCategoryWithCovers() throws Exception {
        // Before the database is installed, starting the screen toasts app_none.
        start(HD_Books.class, null);
        assertEquals(text(R.string.app_none), lastToast());

        installDatabase();
        HD_Books books = start(HD_Books.class, null);
        ListView list = books.findViewById(R.id.list_book);
        assertEquals(2, list.getAdapter().getCount());
        // Each row's cover is a bundled drawable in row order, checked through the resource id its
        // bitmap was decoded from.
        int[] covers = {R.drawable.kaogu, R.drawable.huihuang_shu};
        for (int i = 0; i < 2; i++) {
            ImageView cover = list.getChildAt(i).findViewById(R.id.iamge);
            assertEquals(covers[i], shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap())
                    .getCreatedFromResId());
        }
        // Clicking position 1 opens that category's book list with TYPE "2" and the category name
        // as extras.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent category = nextStarted(books);
        assertEquals(HD_BooksList.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("TYPE"));
        assertEquals("辉煌", category.getStringExtra("NAME"));
    }

    @Test
    public void bookListBackgroundFollowsTheType() {
        // No database is needed: the background follows TYPE alone (2 gives luoma_back, 9 gives
        // dangqianshow_back), and NAME becomes the title unchanged.
        int[][] types = {{2, R.drawable.luoma_back}, {9, R.drawable.dangqianshow_back}};
        for (int[] type : types) {
            HD_BooksList list = start(HD_BooksList.class, extras("TYPE", "" + type[0], "NAME", "书"));
            assertEquals(type[1], shadowOf(list.findViewById(R.id.lin_back).getBackground())
                    .getCreatedFromResId());
            assertEquals("书", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
        }
    }

    @Test
    public void aBookOpensInThePdfViewerAfterItsDownload() throws Exception {
        installDatabase();
        HD_BooksList list = start(HD_BooksList.class, extras("TYPE", "1", "NAME", "考古报告"));
        ListView books = list.findViewById(R.id.list);
        assertEquals(2, books.getAdapter().getCount());
        assertEquals("秦陵考古", ((TextView) books.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        String pdf = HD_PublicClass.RESOURCE_PATH + "/dianzi/1.pdf";
        // Pass 0 downloads the PDF from the content server. The server is then stopped, so pass 1
        // must open the same file from disk with an identical viewer intent.
        for (int pass = 0; pass < 2; pass++) {
            books.performItemClick(books.getChildAt(0), 0, 0);
            waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
            Intent viewer = nextStarted(list);
            assertEquals(HD_PDF.class.getName(), viewer.getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals(pdf, viewer.getData().getPath());
            // PDF_NAME is a static the list sets before starting the viewer, which displays it.
            assertEquals("秦陵考古", HD_PublicClass.PDF_NAME);
            assertTrue(new java.io.File(pdf).exists());
            server.stop();
        }
    }
}
