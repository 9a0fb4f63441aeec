/*
 * Shows a back-camera preview and passes each analysed frame to an ML Kit scanner limited to QR
 * codes, handing the raw values found in that frame to a QRCodeCallback. The camera is bound to a
 * private LifecycleOwner rather than to the fragment. That owner receives the fragment's own
 * lifecycle events, and pauseCamera and resumeCamera can also move it by hand to stop and restart
 * capture. Frame analysis runs on a single-thread executor created in onCreate and shut down in
 * onDestroy. The torch button toggles against the torch state that startCamera subscribes to.
 */
package com.raldetro.lanrivik_card.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.Image;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.raldetro.lanrivik_card.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRCodeScanFragment extends Fragment {

    /**
     * Only chooses between the pad and phone layouts in the constructor.
     */
    private boolean isPad;
    private PreviewView mPreviewView;
    private ExecutorService cameraExecutor;
    /**
     * Set by the constructor, or taken from the host activity in onAttach when the constructor got
     * null.
     */
    private QRCodeCallback mCallback;
    /**
     * Owner the camera use cases are bound to, so CameraX opens or closes the camera as this
     * owner's state changes.
     */
    private QRCodeLifecycle mLifecycle;
    /**
     * Null until the provider listener in startCamera has bound the use cases, so flash taps
     * before then do nothing.
     */
    private Camera mCamera;
    private ImageView flashControlIv;
    private ImageView windowBack;

    /**
     * Last torch state the camera reported, starting as off; the flash button toggles against this
     * value, not against the icon.
     */
    private int flashState = TorchState.OFF;

    /**
     * For the fragment manager when it re-creates the fragment: the phone layout, and the host
     * activity as the callback.
     */
    public QRCodeScanFragment() {
        this(null, false);
    }

    /**
     * A null callback is allowed; onAttach then falls back to the host activity.
     */
    public QRCodeScanFragment(QRCodeCallback callback, boolean isPad) {
        super(isPad ? R.layout.fragment_unlock_pad : R.layout.fragment_unlock);
        this.mCallback = callback;
        this.isPad = isPad;
        mLifecycle = new QRCodeLifecycle();
        // Forwards each fragment lifecycle event so the camera's owner follows the fragment's
        // state.
        getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                mLifecycle.lifecycleRegistry.handleLifecycleEvent(event);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Through the no-argument constructor, the host activity must implement QRCodeCallback, or
        // this cast throws ClassCastException.
        if (mCallback == null) {
            mCallback = (QRCodeCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPreviewView = view.findViewById(R.id.preview);
        flashControlIv = view.findViewById(R.id.flash_control);
        windowBack = view.findViewById(R.id.window_back);

        flashControlIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCamera != null) {
                    // Requests the opposite of the last reported state; flashState and the icon
                    // change only when the torch observer in startCamera reports the new state.
                    if (flashState == TorchState.OFF) {
                        mCamera.getCameraControl().enableTorch(true);
                    } else {
                        mCamera.getCameraControl().enableTorch(false);
                    }
                }
            }
        });
        windowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips finish when the activity is already finishing, for example after a second
                // quick tap.
                if (!requireActivity().isFinishing()) {
                    requireActivity().finish();
                }
            }
        });
        startCamera();
    }

    /**
     * Moves only the camera's owner down, pause before stop, which makes CameraX stop preview and
     * analysis while the fragment itself stays resumed.
     */
    public void pauseCamera(){
        mLifecycle.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mLifecycle.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    /**
     * Raises the camera's owner back to resumed, then rebinds the preview and a new analyzer
     * through startCamera.
     */
    public void resumeCamera(){
        mLifecycle.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        mLifecycle.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        startCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DFragment", "onPause");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraExecutor.shutdown();
    }

    /**
     * Waits on the main thread for the process camera provider, then builds a preview into
     * mPreviewView and an ImageAnalysis with a new analyzer, and binds both to mLifecycle on the
     * back camera. It reads mPreviewView and flashControlIv, so the view must already exist, as it
     * does in onViewCreated. Failures to get the provider are only printed.
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity());
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                Preview preview = new Preview.Builder()
                        .build();
                preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
                imageAnalysis.setAnalyzer(cameraExecutor, new QRCodeDetectorAnalyzer(mCallback));
                // Select back camera
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                // Clears any earlier binding, so calls from resumeCamera replace the use cases
                // instead of adding a second set.
                cameraProvider.unbindAll();
                mCamera = cameraProvider.bindToLifecycle(mLifecycle, cameraSelector, preview, imageAnalysis);
                // Observed with the view's lifecycle, so updates stop once the view is destroyed.
                mCamera.getCameraInfo().getTorchState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer torchState) {
                        flashState = torchState;
                        if (flashState == TorchState.ON) {
                            requireActivity().runOnUiThread(() -> flashControlIv.setImageResource(R.mipmap.flash_open));
                        } else {
                            requireActivity().runOnUiThread(() -> flashControlIv.setImageResource(R.mipmap.flash_close));
                        }
                    }
                });
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(requireContext()));
    }

    /**
     * Minimal LifecycleOwner whose state is driven entirely from outside through its public
     * registry.
     */
    private class QRCodeLifecycle implements LifecycleOwner {

        public LifecycleRegistry lifecycleRegistry;

        public QRCodeLifecycle() {
            lifecycleRegistry = new LifecycleRegistry(this);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycleRegistry;
        }
    }


    /**
     * Converts each frame to an InputImage with the frame's rotation and passes every successful
     * result list to the callback.
     */
    private class QRCodeDetectorAnalyzer implements ImageAnalysis.Analyzer {

        private BarcodeScanner scanner;
        private QRCodeCallback callback;

        public QRCodeDetectorAnalyzer(QRCodeCallback callback) {
            this.callback = callback;
            BarcodeScannerOptions options =
                    new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                            .build();
            scanner = BarcodeScanning.getClient(options);
        }

        @SuppressLint("UnsafeOptInUsageError")
        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {
            // Can be null; that frame is then closed at once and skipped.
            Image mediaImage = imageProxy.getImage();
            if (mediaImage != null) {
                InputImage image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
                scanner.process(image)
                        .addOnSuccessListener(barcodes -> {
                            // One entry per detected code in the scanner's order, so a frame with
                            // no codes yields an empty list and the callback still runs.
                            List<String> codes = new ArrayList<>();
                            for (Barcode barcode : barcodes) {
                                codes.add(barcode.getRawValue());
                            }
                            callback.callback(codes);
                        })
                        .addOnCompleteListener(task -> {
                            imageProxy.close();
                        });
            } else {
                imageProxy.close();
            }
        }
    }

    /**
     * Receives the raw values from one analysed frame, once for each frame the scanner processes
     * successfully.
     */
    public interface QRCodeCallback {
        void callback(List<String> codes);
    }

}
