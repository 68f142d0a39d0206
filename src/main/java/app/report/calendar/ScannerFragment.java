package app.report.calendar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.workshop.AppPrefs;
import app.workshop.DeviceInfo;
import app.workshop.ProgressController;
import app.workshop.LicenseValidator;
import app.workshop.SearchBarView;
import app.viewmodel.ToolbarViewModel;
import app.core.session.AdminSession;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraHandlerThread;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.OpenCameraTask;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.ArrayList;

/**
 * Barcode scanner screen reading CODE_128 and QR codes. The camera starts in onResume and is released in
 * onDestroyView.
 */
public class ScannerFragment extends androidx.fragment.app.Fragment
        implements ZXingScannerView.ResultHandler {
    public final ScannerFragment self = this;

    public final Main activity;
    public final AppPrefs config;
    public final DeviceInfo deviceInfo;
    public final ProgressController progressHelper;
    public final LicenseValidator scanState;
    public final SearchBarView searchView;
    public final ToolbarViewModel filterState;

    public final com.google.zxing.BarcodeFormat code128Format, qrFormat;
    public final ArrayList<com.google.zxing.BarcodeFormat> formats;

    public final LinearLayout container;
    public final androidx.appcompat.widget.AppCompatTextView messageView;
    public final ZXingScannerView scannerView;

    public String query;
    public final int textColor;

    /**
     * closed is set by the first onResume; any later onResume goes back instead of starting the camera again.
     */
    public boolean closed, busy;

    public ScannerFragment(Main act, AppPrefs config, ProgressController progressHelper,
                           LicenseValidator receiver, SearchBarView bar, ToolbarViewModel model, int color) {
        activity = act;
        this.config = config;
        deviceInfo = config.deviceInfo;
        this.progressHelper = progressHelper;
        scanState = receiver;
        searchView = bar;
        filterState = model;

        code128Format = com.google.zxing.BarcodeFormat.CODE_128;
        qrFormat = com.google.zxing.BarcodeFormat.QR_CODE;
        formats = new ArrayList<>(1);

        container = new LinearLayout(activity);
        messageView = new androidx.appcompat.widget.AppCompatTextView(activity, null);
        scannerView = new ZXingScannerView(activity);

        textColor = color;

        // Stays true until ScanEndTask runs.
        busy = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        activity.setFragments(null, self, null, null,
                null, null, null);
        searchView.setScanner(self);
        formats.add(code128Format);
        formats.add(qrFormat);
        filterState.scanning = true;
        setHasOptionsMenu(false);
        super.onCreate(null);
    }

    @Override
    public void onResume() {
        if (!closed) {
            final View view = container;
            // Everything here runs 100 ms after onResume, on the container's thread.
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Skipped once onDestroyView has destroyed the view: nothing would release a camera opened
                    // after it.
                    if (getView() == null) return;
                    activity.setSplashVisible(true);
                    // Swaps the running message for the scanner view.
                    messageView.setVisibility(View.GONE);
                    scannerView.setVisibility(View.VISIBLE);
                    scannerView.mResultHandler = self;
                    CameraPreview preview = scannerView.mPreview;
                    if (preview != null) {
                        preview.showCameraPreview();
                    }
                    // 후면 카메라를 찾고, 없으면 마지막으로 확인한 카메라를 사용
                    BarcodeScannerView cameraView = scannerView;
                    int cams = Camera.getNumberOfCameras();
                    Camera.CameraInfo camInfo = new Camera.CameraInfo();
                    // Stays -1 when the device reports no cameras.
                    int camId = -1;
                    for (int i = 0; i < cams; ++i) {
                        Camera.getCameraInfo(i, camInfo);
                        camId = i;
                        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            break;
                        }
                    }
                    // 카메라 스레드에서 카메라 시작
                    if (cameraView.mCameraHandlerThread == null) {
                        // Created on first use and reused; onDestroyView quits it and clears the field.
                        cameraView.mCameraHandlerThread = new CameraHandlerThread(cameraView);
                    }
                    CameraHandlerThread cameraThread = cameraView.mCameraHandlerThread;
                    // Opening runs on the camera thread's looper, not the UI thread.
                    new Handler(cameraThread.getLooper()).post(new OpenCameraTask(cameraThread, camId));
                    searchView.setQuery(null);
                    // After 100 ms the progress bar is hidden and busy is cleared; after 5000
                    // ms CameraCheckTask runs.
                    view.postDelayed(new ScanEndTask(self), 100);
                    view.postDelayed(new CameraCheckTask(self), 5000);
                }
            };
            view.postDelayed(task, 100);
        } else
            activity.onBackPressed();

        // Set on every call, so only the first call starts the camera.
        closed = true;
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        container.removeAllViews();
        // 카메라 해제
        BarcodeScannerView cameraView = scannerView;
        // The preview is stopped and its references cleared before the camera object is released.
        if (cameraView.mCameraWrapper != null) {
            cameraView.mPreview.stopCameraPreview();
            CameraPreview preview = cameraView.mPreview;
            preview.mCameraWrapper = null;
            preview.mPreviewCallback = null;
            cameraView.mCameraWrapper.mCamera.release();
            cameraView.mCameraWrapper = null;
        }
        HandlerThread cameraThread = cameraView.mCameraHandlerThread;
        if (cameraThread != null) {
            // Cleared so that a later start creates a new thread.
            cameraThread.quit();
            cameraView.mCameraHandlerThread = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Calls the same preview method that onDestroyView calls before release; the camera itself is released
        // only in onDestroyView.
        CameraPreview preview = scannerView.mPreview;
        if (preview != null) {
            preview.stopCameraPreview();
        }
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        int index = config.getLanguageIndex();
        String locale = index > 0? config.getLanguageOptions()[index] : AdminSession.getDefaultLanguage();
        super.onAttach(AdminSession.wrapContext(context, locale));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        messageView.setText(R.string.msg_scanner_running);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(16);
        messageView.setTextColor(textColor);
        // Visible while the scanner view stays hidden, until the delayed start in onResume swaps them.
        messageView.setVisibility(View.VISIBLE);

        scannerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scannerView.setResultHandler(self);
        scannerView.setFormats(formats);
        scannerView.setVisibility(View.GONE);

        this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.container.setPadding(0, deviceInfo.dpToPx(5), 0, 0);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setGravity(Gravity.CENTER);
        this.container.addView(messageView);
        this.container.addView(scannerView);

        progressHelper.showOverlay(true);

        return this.container;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * The decoded text goes to the search bar as its query; its loader shows the matching record,
     * or a message and a rescan 5 s later.
     */
    @Override
    public void handleResult(com.google.zxing.Result result) {
        query = result.getText();
        searchView.setQuery(query);
    }

}
