package com.talbevik.app.talbevik;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Reads a product code with the back camera and opens its details. Each NV21 preview frame goes
 * to onFrame; the first frame that decodes opens ProductDetailsActivity with "productId" set to
 * the code, and this screen finishes.
 */
public class QRScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final int REQUEST_CAMERA = 101;

    public SurfaceHolder holder;
    public Camera camera;
    // Set once a code is read, so later frames are ignored.
    public boolean handled = false;

    MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_qr_scanner);
        initToolbar(false, true);
        setTitle("Scan product");

        holder = ((SurfaceView) findViewById(R.id.qrPreview)).getHolder();
        holder.addCallback(this);

        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasCameraPermission()) {
            startCamera();
        } else {
            Toast.makeText(this, "Camera permission is needed to scan", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is shared with other apps, so it is given back whenever this screen leaves.
        stopCamera();
    }

    // Opens the camera and hooks the frame callback; the preview shows once the surface exists.
    public void startCamera() {
        if (camera != null) return;
        camera = Camera.open();
        // Frames are landscape; the preview is turned for the portrait screen.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("QR", "preview failed", e);
        }
    }

    public void stopCamera() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) camera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        onFrame(data, size.width, size.height);
    }

    /**
     * Decodes one NV21 frame (its first width * height bytes are the luminance plane). A frame
     * with no readable code is ignored; a code opens ProductDetailsActivity and finishes.
     */
    public void onFrame(byte[] data, int width, int height) {
        if (handled) return;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }

        handled = true;
        stopCamera();
        // ProductDetailsActivity reads the code as the String extra "productId".
        Bundle bundle = new Bundle();
        bundle.putString("productId", result.getText());
        openActivity(ProductDetailsActivity.class, bundle);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCamera();
        unRegisterBaseActivityReceiver();
    }
}
