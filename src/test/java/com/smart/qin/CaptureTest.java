/*
 * Tests the QR scanning screen and the exhibit detail screen. The scan test installs the database,
 * announces the surface by hand so the camera starts, then feeds synthetic preview frames. It
 * checks that a blank frame does nothing, that an unknown code toasts without navigating, that a
 * known code opens the detail screen with its page path and name, and that pausing releases the
 * camera. The other tests check ResultHandler's display text and that the detail screen shows the
 * picture and narration controls, hiding the controls for an item without narration.
 */
package com.smart.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.smart.excutor.ResultHandler;
import com.smart.publics.HD_PublicClass;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class CaptureTest extends AppTestBase {

    /** A 640x480 NV21 preview frame showing the QR code of text, or a blank one for null. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds a full-size luminance plane plus a half-size interleaved chroma plane:
        // 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // All bytes set to 255 give a white luminance plane.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        // Only the luminance plane is written. Module (x, y) of the 300x300 code
                        // goes to row y+90 and column x+170, centring the code, since (640-300)/2
                        // = 170 and (480-300)/2 = 90; dark modules become 0.
                        frame[(y + 90) * 640 + x + 170] = 0;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void scannedExhibitNumberOpensItsDetailScreen() throws Exception {
        installDatabase();
        ActivityController<HD_Capture> controller = Robolectric.buildActivity(HD_Capture.class).setup();
        HD_Capture capture = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric does not create the surface itself, so each registered callback is told the
        // surface exists, and this starts HD_Capture's camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Read by reflection because the field is private; its shadow drives the preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");

        // A blank frame decodes to nothing, so the task re-arms the one-shot callback. The sleep
        // gives the background decode time to finish before the next frame arrives.
        shadowOf(camera).invokePreviewCallback(frame(null));
        Thread.sleep(300);
        shadowOf(camera).invokePreviewCallback(frame("9999"));
        // 9999 matches no exhibit, so the screen shows app_unknown and starts nothing.
        waitFor(() -> text(R.string.app_unknown).equals(lastToast()));
        assertNull(nextStarted(capture));

        // Scanning was re-armed after the unknown code, so the known number 1100 is decoded and
        // opens the detail screen.
        shadowOf(camera).invokePreviewCallback(frame("1100"));
        waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
        Intent detail = nextStarted(capture);
        assertEquals(HD_XiangXi.class.getName(), detail.getComponent().getClassName());
        assertEquals(HD_PublicClass.RESOURCE_PATH + "/CHINESE/1100/1100.html", detail.getStringExtra("PATH"));
        assertEquals("铜车马", detail.getStringExtra("NAME"));

        // Pausing must release the camera and set the field to null.
        controller.pause();
        assertNull(ReflectionHelpers.getField(capture, "camera"));
    }

    @Test
    public void resultHandlerShowsTextWithoutCarriageReturns() {
        // The \r\n inside the text must become \n in the display contents, and plain text must
        // report the TEXT type.
        ResultHandler handler = new ResultHandler(new TextParsedResult("11\r\n00", null));
        assertEquals("11\n00", handler.getDisplayContents().toString());
        assertEquals(ParsedResultType.TEXT, handler.getType());
    }

    @Test
    public void detailScreenShowsPagePictureAndNarration() throws Exception {
        // Unpacks SHOW/11.zip into RESOURCE_PATH/CHINESE, where the pages of items 1100 and 1101
        // are expected.
        install("SHOW", "11", "CHINESE");
        String item = HD_PublicClass.RESOURCE_PATH + "/CHINESE/1100/1100";
        PlayerTest.addNarration(item + ".mp3");
        HD_XiangXi detail = start(HD_XiangXi.class, extras("PATH", item + ".html", "NAME", "铜车马"));
        // Idling runs the work the screen posted during start-up before its views are inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LinearLayout centre = detail.findViewById(R.id.centure);
        // The first child of the centre layout must show an image decoded from the .jpg with the
        // page's base name.
        assertEquals(item + ".jpg", shadowOf(((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) centre.getChildAt(0)).getDrawable()).getBitmap()).getCreatedFromPath());
        PlayerTest.checkNarration(detail, item + ".html");

        // No narration was added for item 1101, so its seek bar, total time and play button must
        // all be hidden.
        String silent = HD_PublicClass.RESOURCE_PATH + "/CHINESE/1101/1101.html";
        HD_XiangXi quiet = start(HD_XiangXi.class, extras("PATH", silent, "NAME", "青铜鼎"));
        assertEquals(View.GONE, quiet.findViewById(R.id.seekbar).getVisibility());
        assertEquals(View.GONE, quiet.findViewById(R.id.tv_totle).getVisibility());
        assertEquals(View.GONE, quiet.findViewById(R.id.image_play).getVisibility());
    }
}
