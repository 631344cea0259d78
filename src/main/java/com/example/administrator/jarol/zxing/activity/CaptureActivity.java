/*
 * Reads a QR code from the live camera preview and hands its text back to the caller. The camera
 * is opened in onResume and released in onPause, while the SurfaceHolder callbacks keep hasSurface
 * current. Preview starts from whichever of onResume or surfaceCreated runs second, because
 * startPreview needs both a camera and a surface. Every preview frame goes to onPreviewFrame, and
 * the first frame that decodes sets the result and finishes the activity.
 */
package com.example.administrator.jarol.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.administrator.jarol.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫二维码：相机预览的每一帧（NV21）交给 zxing 解码，解出后带 qr_scan_result 返回 RESULT_OK。
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    Camera camera;
    SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to tell whether the
     * surface already exists or preview must wait for surfaceCreated.
     */
    boolean hasSurface;
    QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // Registered before any preview starts, so the very first frame already reaches
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // The callback is cleared before stopping and releasing so no frame is delivered for a
        // released camera; camera is then set to null so surfaceCreated will not start preview on
        // it while paused.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    // 预览要等 SurfaceView 的 surface 建好
    void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read on every frame so the luminance source always matches the buffer's actual
        // dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop spans the whole frame, and false leaves the image unmirrored; the Y bytes at
        // the start of the NV21 buffer serve as the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", result.getText()));
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码：等下一帧
        }
    }
}
