/*
 * Drives the equipment tab of MainActivity under Robolectric against the API server from
 * TestSupport, adding devices by hand through the creat/shoushu form and from a scanned QR code.
 * Each result is checked twice: through the API with device() and through the 变频器 and DTU list
 * screens. Each test logs in first so the screens carry a valid token. dialog() returns the latest
 * shown dialog, so the order of clicks decides which form each call reaches.
 */
package com.example.administrator.jarol;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.administrator.jarol.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EquipmentTest extends TestSupport {

    /**
     * Opens MainActivity and switches its bottom navigation to the equipment item; idle() runs the
     * work the switch posts to the main looper before the caller starts clicking.
     */
    MainActivity equipmentTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_equipment);
        idle();
        return main;
    }

    /**
     * Sets the form's name, SN and paw fields; paw is "abc" every time, the same key the QR test
     * expects a scan to fill in.
     */
    static void fill(Dialog d, String name, String sn) {
        ((EditText) d.findViewById(R.id.mingcheng)).setText(name);
        ((EditText) d.findViewById(R.id.SN)).setText(sn);
        ((EditText) d.findViewById(R.id.paw)).setText("abc");
    }

    @Test
    public void addByHandThenDuplicateAndEmptySnShowErrmsg() throws Exception {
        String token = login();
        MainActivity main = equipmentTab();
        main.findViewById(R.id.creat).performClick();
        // The first dialog offers shoushu and saoyisao; shoushu opens the form, which then becomes
        // the latest dialog that the following dialog() calls return.
        dialog().findViewById(R.id.shoushu).performClick();
        Dialog creat = dialog();
        // transducer picks the 变频器 type; without this click the form keeps DTU, as the third add
        // shows.
        creat.findViewById(R.id.transducer).performClick();
        fill(creat, "变频器一", "2001");
        creat.findViewById(R.id.creatsuc).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The type is read back from the API, so this checks what creatsuc sent rather than what
        // the screen shows.
        assertEquals("transducer", device(token, "2001").getString("type"));

        main.findViewById(R.id.creat).performClick();
        dialog().findViewById(R.id.shoushu).performClick();
        // SN 2001 already exists, so the add fails with 设备已存在 and the form stays the latest
        // dialog, letting the next fill reuse it.
        fill(dialog(), "重复", "2001");
        dialog().findViewById(R.id.creatsuc).performClick();
        assertEquals("设备已存在", ShadowToast.getTextOfLatestToast());
        // An empty SN is refused on the same form, before anything reaches the server.
        fill(dialog(), "空", "");
        dialog().findViewById(R.id.creatsuc).performClick();
        assertEquals("SN不能为空", ShadowToast.getTextOfLatestToast());

        // the next form shows DTU checked and stores a DTU
        main.findViewById(R.id.creat).performClick();
        dialog().findViewById(R.id.shoushu).performClick();
        fill(dialog(), "DTU一", "2002");
        dialog().findViewById(R.id.creatsuc).performClick();
        assertEquals("DTU", device(token, "2002").getString("type"));

        // the 变频器 tile lists it; a tap keeps its sn and opens the panel
        main.findViewById(R.id.bianpinqi).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        Frequencyconverter converters = Robolectric.buildActivity(Frequencyconverter.class, list).setup().get();
        ListView rows = converters.findViewById(R.id.bianpin_list);
        // Only 2001 is a transducer; 2002 is a DTU, so the 变频器 list holds exactly one row.
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        // The row click keeps the sn under "sn" in the "data" prefs, the same key FrequencyTest
        // sets before it opens the panel.
        assertEquals("2001", prefs().getString("sn", ""));
        assertEquals(FrequencyControl.class.getName(),
                shadowOf(converters).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addFromQrCodeAppearsInDtuList() throws Exception {
        String token = login();
        MainActivity main = equipmentTab();
        main.findViewById(R.id.creat).performClick();
        dialog().findViewById(R.id.shoushu).performClick();
        dialog().findViewById(R.id.transducer).performClick();
        fill(dialog(), "变频器", "2003");
        dialog().findViewById(R.id.creatsuc).performClick();

        // a code scanned right after a 变频器 is added as the DTU its form shows
        main.findViewById(R.id.creat).performClick();
        dialog().findViewById(R.id.saoyisao).performClick();
        // the camera permission is asked first; once granted the scan starts
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // Robolectric only records the permission request, so the grant is set on the shadow
        // application and the result is delivered by hand with the recorded request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        // The private camera field is read by reflection so its shadow can be fed a preview frame.
        Camera camera = ReflectionHelpers.getField(capture.get(), "camera");
        // The code's text has the form "sn:<sn>,AddKey:<key>"; decoding it makes CaptureActivity
        // finish with RESULT_OK and the text in its result intent.
        shadowOf(camera).invokePreviewCallback(frame("sn:1015000332,AddKey:abc"));
        assertTrue(capture.get().isFinishing());
        Intent result = shadowOf(capture.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());

        // Handing that result back to main fills the form that is still open: SN 1015000332 comes
        // from after "sn:" and paw abc from after "AddKey:".
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, result);
        Dialog creat = dialog();
        assertEquals("1015000332", ((EditText) creat.findViewById(R.id.SN)).getText().toString());
        assertEquals("abc", ((EditText) creat.findViewById(R.id.paw)).getText().toString());
        ((EditText) creat.findViewById(R.id.mingcheng)).setText("扫码DTU");
        creat.findViewById(R.id.creatsuc).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.dtu).performClick();
        DTUconters dtus = Robolectric.buildActivity(DTUconters.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = dtus.findViewById(R.id.dtu_list);
        // 2003 was added as a transducer, so the DTU list holds only the scanned device.
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        assertEquals("1015000332", prefs().getString("sn", ""));
        // The row click keeps sn, zhuangtai and Location; the new device is offline and has no
        // position yet, so Location is stored as "位置:null".
        assertEquals("offline", prefs().getString("zhuangtai", ""));
        assertEquals("位置:null", prefs().getString("Location", ""));
        assertEquals(Devicedetails.class.getName(), shadowOf(dtus).getNextStartedActivity().getComponent().getClassName());
        dtus.findViewById(R.id.dtu_data).performClick();
        assertEquals(DTU_Data.class.getName(), shadowOf(dtus).getNextStartedActivity().getComponent().getClassName());

        // a code without an sn is no device
        main.findViewById(R.id.creat).performClick();
        // The camera permission was granted above, so this click leads straight to a scan request
        // with no permission step.
        dialog().findViewById(R.id.saoyisao).performClick();
        scan = shadowOf(main).getNextStartedActivityForResult();
        // A result without "sn:" is refused with 没有此设备.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "hello"));
        assertEquals("没有此设备", ShadowToast.getTextOfLatestToast());
        // nor is one with an sn but no add key after a comma
        main.findViewById(R.id.creat).performClick();
        dialog().findViewById(R.id.saoyisao).performClick();
        scan = shadowOf(main).getNextStartedActivityForResult();
        // Clearing the toasts makes the next assertion see a toast from this result, not the
        // identical one left by the case before.
        ShadowToast.reset();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "sn:1015000333"));
        assertEquals("没有此设备", ShadowToast.getTextOfLatestToast());
    }

    /** A 640x480 NV21 camera frame showing the QR code of the text. */
    static byte[] frame(String text) throws Exception {
        // The text becomes a 300x300 module matrix; true marks a dark module.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a 640*480 = 307200-byte luma plane plus half as much chroma, 460800 bytes in
        // all; filling with 255 gives a white picture.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Dark modules become 0 in the luma plane at offsets 170 and 90, which centre the
                // code: (640-300)/2 = 170 and (480-300)/2 = 90. The largest index, 389*640+469 =
                // 249429, stays inside the 307200-byte luma plane.
                if (m.get(x, y)) nv21[(y + 90) * 640 + x + 170] = 0;
            }
        }
        return nv21;
    }
}
