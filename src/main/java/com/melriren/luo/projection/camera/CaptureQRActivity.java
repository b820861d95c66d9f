/*
 * Drives the camera and the decoder for a QR scan. Once the preview surface exists, openCamera
 * starts the preview and asks for one frame. onPreviewFrame then passes that frame to the decode
 * thread, and decode posts back to the main thread either a request for the next frame or the
 * result. Only one frame is ever in flight. The camera and the decode thread live from onResume to
 * onPause, so a result posted after a pause finds camera null.
 */
package com.melriren.luo.projection.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melriren.mobile.edusch.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;

/**
 * QR code scanner. It shows the back camera's preview on the layout's preview_view and decodes
 * preview frames one at a time on a background thread until one holds a QR code, which goes to
 * {@link #handleDecode} on the main thread. Subclasses find the title views of
 * activity_capture_qr after super.onCreate.
 */
public abstract class CaptureQRActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    /**
     * Created in onCreate for subclasses; this class never plays it itself.
     */
    protected BeepManager beepManager;

    /**
     * Used only on the decode thread, so its state is never shared between threads.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Recreated in every onResume and quit in onPause.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private SurfaceHolder surfaceHolder;
    /**
     * True from surfaceCreated until surfaceDestroyed; it survives a pause, so onResume can open
     * the camera at once if the surface outlived the pause.
     */
    private boolean hasSurface;
    /**
     * Null whenever the camera is closed; the main-thread callback posted by decode relies on this
     * to notice a pause.
     */
    private Camera camera;
    /**
     * Set before the first frame is requested and read in onPreviewFrame to size each frame.
     */
    private Camera.Size previewSize;

    /**
     * Called on the main thread with a decoded code.
     *
     * @param barcode     the decoded frame, grey, at reduced size
     * @param scaleFactor size of barcode relative to the preview frame
     */
    public abstract void handleDecode(Result result, Bitmap barcode, float scaleFactor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible, so the display timeout does not cut a
        // scan short.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture_qr);
        beepManager = new BeepManager(this);
        // Restricting the formats to QR_CODE makes MultiFormatReader try only the QR reader on
        // each frame.
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                EnumSet.of(BarcodeFormat.QR_CODE)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume, because the previous one was quit in onPause and a thread
        // that has quit cannot restart.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // When the surface survived the pause, surfaceCreated will not be called again, so the
        // camera is opened here.
        if (hasSurface) {
            openCamera();
        } else {
            // Registered only while waiting for the surface; onPause removes it again in that
            // case, so it is never registered twice.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released first, which stops preview callbacks before the decode looper
        // quits.
        closeCamera();
        // quit drops decodes that have been posted but not started; one already running still
        // posts its result, which the camera check in decode then ignores.
        decodeThread.quit();
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; the camera is released in onPause.
        hasSurface = false;
    }

    private void openCamera() {
        try {
            camera = Camera.open();
            // The scanner is portrait; the camera delivers landscape frames.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            // Read after setPreviewDisplay and before startPreview. Because no parameters are
            // changed, this is the camera's default preview size and matches every frame.
            previewSize = camera.getParameters().getPreviewSize();
            camera.startPreview();
            // One-shot: the camera sends a single frame, and decode asks for the next one only
            // after a miss.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            // No back camera (open gives null), or it is in use or refused.
            closeCamera();
            // The screen stays open without a preview; nothing retries until the next onResume.
            Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The size is captured here on the main thread, so the decode thread never reads
        // previewSize.
        final int width = previewSize.width;
        final int height = previewSize.height;
        // The frame array is passed on as it is; with one-shot callbacks, no second frame arrives
        // before the next request.
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        });
    }

    /** Runs on the decode thread. Without a code in the frame, the next frame is asked for. */
    private void decode(byte[] data, int width, int height) {
        // Uses the whole frame as the crop; for example, a 1280x720 preview gives a 1280x720
        // source. Frames keep the camera's landscape orientation, because setDisplayOrientation
        // rotates only the on-screen preview.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // reset runs after hits and misses alike, so no decoder state from this frame carries
            // into the next.
            reader.reset();
        }
        final Result decoded = result;
        // A thumbnail is built only for a hit; renderThumbnail gives a grey image at half the
        // frame's width and height.
        final Bitmap barcode = decoded == null ? null : Bitmap.createBitmap(
                source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        // Because of that halving the factor is 0.5; for example, 640 over 1280. It is computed
        // even when no code was found.
        final float scaleFactor = (float) source.getThumbnailWidth() / width;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The screen was paused meanwhile: the camera is closed and the result dropped.
                if (camera == null) {
                    return;
                }
                if (decoded == null) {
                    // After a hit, no further frame is requested; the handleDecode implementation
                    // decides what happens next.
                    camera.setOneShotPreviewCallback(CaptureQRActivity.this);
                } else {
                    handleDecode(decoded, barcode, scaleFactor);
                }
            }
        });
    }
}
