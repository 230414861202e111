/*
 * Tests HD_Books.downLoad. A download fetches a zip into a temporary file, shows a dialog with a
 * numeric progress bar, unpacks into a target folder and reports through a Handler. The test's
 * Handler records each message's what code. The stalled-server tests send headers and half the
 * body, then check that the cancel button or a ringing phone dismisses the dialog at once and that
 * no message follows. The last test checks the toasts for a missing file and for no network.
 */
package com.smart.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;

import com.smart.publics.HD_PublicClass;
import com.smart.view.NumberProgressBar;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DownloadTest extends AppTestBase {

    /**
     * Filled only by handleMessage on the main looper, which is also the thread the test reads it
     * from.
     */
    private final List<Integer> messages = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    private HD_Books startDownload(String dir, String name) {
        return startDownload(server.url(), dir, name);
    }

    private HD_Books startDownload(String base, String dir, String name) {
        HD_Books books = start(HD_Books.class, null);
        // The arguments are the source URL, the temporary zip under tem/, and the destination
        // folder news/.
        books.downLoad(base + "/" + dir + "/" + name + ".zip",
                HD_PublicClass.RESOURCE_PATH + "/tem/" + name + ".zip",
                HD_PublicClass.RESOURCE_PATH + "/news/", handler);
        return books;
    }

    private static File news(String file) {
        return new File(HD_PublicClass.RESOURCE_PATH + "/news/" + file);
    }

    @Test
    public void downloadShowsProgressUnzipsAndReports() throws Exception {
        startDownload("NEWS", "101");
        // Waits until the download posts its report; this test expects what code 0 after a
        // successful download.
        waitFor(() -> !messages.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberProgressBar bar = dialog.findViewById(R.id.download_progressbar);
        assertEquals(100, bar.getProgress());
        assertEquals("100%", bar.getProgressText());
        // After completion the bar reads 100% but is hidden, and the dialog is closed.
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(dialog.isShowing());
        assertEquals(0, (int) messages.get(0));
        assertTrue(news("100.jpg").exists() && news("101.jpg").exists());
        // The temporary zip must be deleted once it has been unpacked.
        assertFalse(new File(HD_PublicClass.RESOURCE_PATH + "/tem/101.zip").exists());
    }

    /**
     * Counted down in assertCancelledBy so the stalled server thread stops waiting and closes its
     * socket.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /** A server that sends the headers and half of the body, then stalls until released. */
    private AlertDialog startStalledDownload(ServerSocket stalled) throws Exception {
        new Thread(() -> {
            try (Socket socket = stalled.accept()) {
                // A Content-Length of 2000 with only 1000 bytes sent leaves the download at
                // 1000/2000 = 50%, the progress the test waits for.
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 2000\r\n\r\n"
                        + "x".repeat(1000)).getBytes("US-ASCII"));
                socket.getOutputStream().flush();
                // Keeps the connection open for up to 10 seconds, so the reader blocks in the
                // middle of the body.
                release.await(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                // the test has ended
            }
        }).start();
        startDownload("http://127.0.0.1:" + stalled.getLocalPort(), "NEWS", "101");
        // Idling lets the dialog appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberProgressBar bar = dialog.findViewById(R.id.download_progressbar);
        waitFor(() -> bar.getProgress() == 50);
        return dialog;
    }

    /** The cancel returns at once; when the server then closes, no callback follows. */
    private void assertCancelledBy(Runnable cancel, AlertDialog dialog) throws Exception {
        // The time taken by cancel must stay under 2 seconds, so cancelling cannot wait for the
        // blocked read to end.
        long begin = System.nanoTime();
        cancel.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - begin < TimeUnit.SECONDS.toNanos(2));
        assertFalse(dialog.isShowing());
        release.countDown();
        // After the server closes the socket, the 300 ms sleep gives the download thread time to
        // react before the looper runs its posts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.isEmpty());
        // A cancelled download leaves app_none as the latest toast.
        assertEquals(text(R.string.app_none), lastToast());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // Port 0 picks a free loopback port, and a backlog of 1 is enough for the single
        // connection.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AlertDialog dialog = startStalledDownload(stalled);
            assertCancelledBy(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(),
                    dialog);
        }
    }

    @Test
    public void ringingPhoneCancelsARunningDownload() throws Exception {
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AlertDialog dialog = startStalledDownload(stalled);
            Context app = RuntimeEnvironment.getApplication();
            // The ringing state is set first, so the screen sees an incoming call when the
            // phone-state broadcast arrives.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_RINGING);
            assertCancelledBy(
                    () -> app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)),
                    dialog);
        }
    }

    @Test
    public void failuresToast() throws Exception {
        // NEWS/999.zip is not on the server, so the download must toast a failure and close the
        // dialog.
        startDownload("NEWS", "999");
        waitFor(() -> "下载失败".equals(lastToast()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        HD_Books books = start(HD_Books.class, null);
        // With no active network, downLoad must toast and not start, so no message arrives.
        shadowOf((ConnectivityManager) books.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        books.downLoad(server.url() + "/NEWS/101.zip", HD_PublicClass.RESOURCE_PATH + "/tem/a.zip",
                HD_PublicClass.RESOURCE_PATH + "/news/", handler);
        assertEquals("请先连接网络", lastToast());
        assertTrue(messages.isEmpty());
    }
}
