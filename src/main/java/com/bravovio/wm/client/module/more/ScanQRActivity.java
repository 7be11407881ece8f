/*
 * Scans a QR code from the back camera preview. onResume opens the camera, asking for permission
 * first if needed. The preview starts only once both the camera is open and the surface exists,
 * and surfaceChanged covers the case where the camera opens first. A one-shot preview callback
 * decodes one frame at a time and asks for the next frame until a code is read. handleResult then
 * passes the text on and finishes. onPause always releases the camera, so each resume opens it
 * again.
 */
package com.bravovio.wm.client.module.more;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫二维码。extra type=0：把扫到的文字以 RESULT_OK + "result" 返回（CouponsActivity 兑换优惠券）；
 * 无 type：http(s) 网址交给 WebBrowserActivity，其余当作优惠码交给 CouponsActivity（extra "result"）。
 */
public class ScanQRActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;

    private SurfaceHolder holder;
    /**
     * Set by the surface callbacks; openCamera starts the preview only when this is true.
     */
    private boolean surfaceReady;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scan_title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        holder = ((SurfaceView) findViewById(R.id.sv_scan_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult; until then no camera is opened.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) return;
        // An empty result, as when the request is cancelled, counts as a denial and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ToastUtil.showST(this, R.string.permission_denied);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The frame callback is cleared before release, and camera is set to null, so a late
            // onFrame will not ask for another frame.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        // Guards against a second open, since both onResume and the permission result can call
        // this.
        if (camera != null) return;
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera cannot be opened; both cases end the screen below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtil.showST(this, R.string.scan_no_camera);
            finish();
            return;
        }
        // Rotates only what is displayed; the frame bytes given to onPreviewFrame are not rotated
        // by this.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        // Continuous focus is set only when the device lists it; otherwise the parameters are left
        // unchanged.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // When the surface does not exist yet, surfaceChanged starts the preview later.
        if (surfaceReady) startPreview();
    }

    private void startPreview() {
        try {
            // On failure a toast is shown but the camera stays open and the screen stays up.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            ToastUtil.showST(this, R.string.scan_no_camera);
            return;
        }
        camera.startPreview();
        // Registered after startPreview, so only one frame arrives per request.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Restarts the preview on the changed surface; nothing is done while the camera is closed.
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview is not stopped here; onPause releases the camera.
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Reads the preview size for every frame, so width and height always match this frame's
        // bytes.
        Camera.Size size = cam.getParameters().getPreviewSize();
        onFrame(data, size.width, size.height);
    }

    /**
     * 每次只取一帧：解出文字就处理，否则再要下一帧。
     */
    void onFrame(byte[] data, int width, int height) {
        String text = decode(data, width, height);
        if (text != null) {
            handleResult(text);
        } else if (camera != null) {
            // Asks for just one more frame, which keeps decoding to one frame at a time.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 从预览帧（NV21，前 width*height 字节为亮度）解出二维码文字，没有二维码时返回 null。
     */
    static String decode(byte[] yuv, int width, int height) {
        // The crop is the whole frame, not reversed; only the first width*height bytes are read,
        // e.g. 307200 of 460800 for 640x480.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // No code, a bad checksum or a bad format all give null, which makes onFrame try the
            // next frame.
            return null;
        }
    }

    void handleResult(String result) {
        // A missing extra reads as -1, so only an explicit type 0 returns a result to the caller.
        if (getIntent().getIntExtra("type", -1) == 0) {
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        } else {
            Intent intent = new Intent(this, URLUtil.isNetworkUrl(result) ? WebBrowserActivity.class : CouponsActivity.class);
            intent.putExtra("result", result);
            startActivity(intent);
        }
        finish();
    }
}
