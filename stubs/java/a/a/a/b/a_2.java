package a.a.a.b;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the barcode scanner camera view of a scanner library that cannot be had (the first commit used
 * it under the obfuscated name a.a.a.b.a_2). Written from its callers (qrcode/QRCodeScannerActivity,
 * qrcode/ScannerResumer): shows the camera preview (android.hardware.Camera) and hands the preview frames
 * (NV21) to the real ZXing core (com.google.zxing.MultiFormatReader) until one barcode is found; that result
 * goes to the {@link c_2} handler on the UI thread. One result per start ({@link #a()}) or resume
 * ({@link #a(c_2)}).
 * <ul>
 * <li>{@link #a()} - start the camera</li>
 * <li>{@link #b()} - stop the camera</li>
 * <li>{@link #a(c_2)} - resume scanning after a result, with the given handler</li>
 * <li>{@link #getCamera()} - the open camera (not called by the app: the device stand-in shows it a code)</li>
 * </ul>
 */
public class a_2 extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScannerView";

    private final SurfaceView surfaceView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService decoder = Executors.newSingleThreadExecutor();

    private final MultiFormatReader reader = new MultiFormatReader();

    private c_2 resultHandler;

    private Camera camera;

    private int cameraId = -1;

    private boolean surfaceReady;

    private boolean previewing;

    /** true while frames are wanted (between a start/resume and the next result) */
    private volatile boolean scanning;

    /** counts camera starts, so a decode of an old session is dropped */
    private volatile int session;

    public a_2(Context context) {
        super(context);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new FrameOverlay(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultHandler(c_2 handler) {
        this.resultHandler = handler;
    }

    /**
     * Starts the camera (the back camera, else the first one) and the scanning.
     */
    public void a() {
        if (camera != null) {
            return;
        }
        try {
            int count = Camera.getNumberOfCameras();
            cameraId = count > 0 ? 0 : -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "camera not available", e);
            camera = null;
            return;
        }
        if (camera == null) {
            return;
        }
        session++;
        scanning = true;
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "camera parameters not set", e);
        }
        startPreview();
    }

    /**
     * Stops scanning and releases the camera.
     */
    public void b() {
        scanning = false;
        session++;
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopping preview failed", e);
            }
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /**
     * Resumes scanning after a result, handing the next result to the given handler.
     */
    public void a(c_2 handler) {
        this.resultHandler = handler;
        if (camera == null) {
            a();
            return;
        }
        scanning = true;
        if (!previewing) {
            startPreview();
        } else {
            requestFrame();
        }
    }

    /** The open camera, or null (the device stand-in shows it a code). */
    public Camera getCamera() {
        return camera;
    }

    /** The preview starts without a surface too (its frames still come); the surface, once made, shows it. */
    private void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            if (surfaceReady) {
                camera.setPreviewDisplay(surfaceView.getHolder());
            }
            camera.setDisplayOrientation(displayOrientation());
            camera.startPreview();
            previewing = true;
            requestFrame();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "preview not started", e);
        }
    }

    private void requestFrame() {
        if (camera != null && previewing && scanning) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** degrees the preview must be turned to stand upright on the screen */
    private int displayOrientation() {
        if (cameraId < 0) {
            return 90;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!scanning || data == null || cam == null) {
            return;
        }
        final Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        if (size == null || data.length < size.width * size.height) {
            requestFrame();
            return;
        }
        final int width = size.width;
        final int height = size.height;
        final boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        final int frameSession = session;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, width, height, portrait);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (frameSession != session || !scanning) {
                            return;
                        }
                        if (result == null) {
                            requestFrame();
                            return;
                        }
                        scanning = false;
                        c_2 handler = resultHandler;
                        if (handler != null) {
                            handler.a(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes one NV21 frame with ZXing; in portrait the luminance plane is turned by 90 degrees first
     * (the sensor delivers landscape frames).
     */
    Result decode(byte[] data, int width, int height, boolean portrait) {
        byte[] luminance = data;
        int w = width;
        int h = height;
        if (portrait) {
            luminance = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    luminance[x * height + height - y - 1] = data[x + y * width];
                }
            }
            w = height;
            h = width;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, w, h, 0, 0, w, h, false);
            Result result;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // light code on dark ground
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source.invert())));
            }
            return result;
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // preview was not running
            }
            previewing = false;
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // preview was not running
            }
        }
        previewing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        b();
    }

    /** a square frame in the middle that shows where to hold the code */
    private static final class FrameOverlay extends View {

        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final Paint shade = new Paint();

        FrameOverlay(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(4 * density);
            border.setColor(Color.WHITE);
            shade.setColor(0x60000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            int side = Math.min(w, h) * 5 / 8;
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            canvas.drawRect(0, 0, w, top, shade);
            canvas.drawRect(0, top + side, w, h, shade);
            canvas.drawRect(0, top, left, top + side, shade);
            canvas.drawRect(left + side, top, w, top + side, shade);
            canvas.drawRect(left, top, left + side, top + side, border);
        }
    }
}
