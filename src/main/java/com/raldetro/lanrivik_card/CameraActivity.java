/*
 * Runs a web game page inside a WebView and drives a front-camera recognition pipeline that the
 * page controls through a JavaScript bridge. On create it either loads an online page or downloads
 * the stage game and card packages, shows their combined progress, and then loads the game from
 * the local web service. The page calls call(...) with a method name. Those calls switch the
 * shared mode flags isBookCard and isGetButtonData, show or hide the mini camera window, and start
 * payments, downloads and storage. Camera frames reach detectObjects on one executor thread, which
 * throttles them, checks cards or detects buttons, and posts results back to the page through
 * BrowserTools.loadJavaScript.
 */
package com.raldetro.lanrivik_card;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import app.rive.runtime.kotlin.core.Rive;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.common.util.concurrent.ListenableFuture;
import com.raldetro.lanrivik_card.customview.BrowserTools;
import com.raldetro.lanrivik_card.customview.CameraWindowRelativeLayout;
import com.raldetro.lanrivik_card.customview.CardValue;
import com.raldetro.lanrivik_card.customview.LoadingView;
import com.raldetro.lanrivik_card.customview.LanrivikButton;
import com.raldetro.lanrivik_card.customview.LanrivikButtonColor;
import com.raldetro.lanrivik_card.customview.LanrivikButtonResult;
import com.raldetro.lanrivik_card.customview.LanrivikButtonTools;
import com.raldetro.lanrivik_card.customview.LanrivikJavascriptInterface;
import com.raldetro.lanrivik_card.customview.MarkLogoButton;
import com.raldetro.lanrivik_card.customview.Result;
import com.raldetro.lanrivik_card.customview.RoundViewOutlineProvider;
import com.raldetro.lanrivik_card.customview.WebParams;
import com.raldetro.lanrivik_card.env.Logger;
import com.raldetro.lanrivik_card.fragment.DownloadCardFragment;
import com.raldetro.lanrivik_card.fragment.DownloadStudyPlanFragment;
import com.raldetro.lanrivik_card.fragment.GameUnlockActivity;
import com.raldetro.lanrivik_card.fragment.MessageDialogFragment;
import com.raldetro.lanrivik_card.fragment.PermissionFragment;
import com.raldetro.lanrivik_card.fragment.ShareActivity;
import com.raldetro.lanrivik_card.http.download.DownloadTools;
import com.raldetro.lanrivik_card.http.download.DownloadZip;
import com.raldetro.lanrivik_card.http.download.OnDownloadCallBack;
import com.raldetro.lanrivik_card.http.entity.FileInfo;
import com.raldetro.lanrivik_card.http.entity.StudyInfo;
import com.raldetro.lanrivik_card.tools.AlipayUtil;
import com.raldetro.lanrivik_card.tools.AppWebService;
import com.raldetro.lanrivik_card.tools.BitmapMeshTools;
import com.raldetro.lanrivik_card.tools.CardCompareTools;
import com.raldetro.lanrivik_card.tools.CardDownloadTool;
import com.raldetro.lanrivik_card.tools.DeviceCheck;
import com.raldetro.lanrivik_card.tools.SharePrefsUtil;
import com.raldetro.lanrivik_card.tools.StudyPlanDownloadTool;
import com.raldetro.lanrivik_card.tools.WechatUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.tensorflow.lite.task.vision.detector.Detection;

/**
 * Activity that serves as both the page-load callback and the JavaScript bridge callback for the
 * WebView configured in onCreate.
 */
public class CameraActivity extends AppCompatActivity
        implements BrowserTools.OnLoadCallback, LanrivikJavascriptInterface.CallBack {

    /**
     * Intent extra keys written by start and read back by parseIntent.
     */
    public static final String STAGE_CODE = "stageCode";
    public static final String STAGE_FILE_URL = "fileUrl";
    public static final String CARD_FILE_URL = "cardUrl";
    private static final Logger LOGGER = new Logger();
    /**
     * Request code that onRequestPermissionsResult matches before it decides to ask for the camera
     * again.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    /**
     * Static, so it outlives one instance and is shared by all of them. It keeps "a-1" until
     * parseIntent gets a non-empty stage code or changeStageId switches it. It is the key
     * downloadCard checks and the fallback that getStageId returns.
     */
    public static String currentStage = "a-1";
    private static final String TAG = CameraActivity.class.getSimpleName();

    static {
        // Runs once when the class is initialised, before any instance exists. If the library
        // cannot be loaded, the class fails to load.
        System.loadLibrary("opencv_java4");
    }

    protected View backTranslucent;
    protected LoadingView mLoadingView;
    protected PreviewView previewView;
    protected WebView webView;
    /**
     * Holds the latest system-bar insets in pixels. The insets listener in onCreate fills it, and
     * onPageStarted reads it. Every side stays 0 until insets have been applied at least once.
     */
    private final Rect insetRect = new Rect();
    /**
     * A single thread, so frames are analysed one at a time, in the order they arrive.
     */
    private ExecutorService cameraExecutor;
    private SharePrefsUtil sharePrefsUtil;
    private OrientationEventListener orientationEventListener;
    private String fileUrl;
    private String cardUrl;
    private ProcessCameraProvider cameraProvider;
    private Preview preview;
    private ImageAnalysis imageAnalyzer;
    /**
     * Bound to the main looper. call(...) and closeMiniWindow post their UI work here, whatever
     * thread they are called from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /*h5获取摇一摇数据页面跳转*/
    private final ActivityResultLauncher<Object> launchForResult = registerForActivityResult(
            new GameUnlockActivity.ResultContract(),
            rockInfo -> {
                // A null result sends nothing, so the page only hears about a completed scan.
                if (rockInfo != null) {
                    BrowserTools.loadJavaScript(this, webView, "sweepCodeComplete", new Result(JSONObject.toJSON(rockInfo.transform())));
                }
            });
    protected MarkLogoButton markLogoButtonLayout;
    private ObjectDetectorHelper objectDetectorHelper;
    /**
     * Set or cleared by the page's distinguishFailVisable call.
     */
    protected boolean callbackDistinguishFail = false;
    protected CameraWindowRelativeLayout miniWindow;
    /**
     * Game download byte counts and completion flag. updateProgress and the download callbacks
     * read them together with the card counterparts.
     */
    private long gameTotal = 0;
    private boolean gameFinish = false;
    private IWXAPI iwxapi;
    private long cardTotal;
    private boolean cardFinish;
    private String filePath;
    /**
     * Mode flags read by detectObjects. If isBookCard is set, frames go to card comparison. If
     * only isGetButtonData is set, frames go to button detection. If both are false, every frame
     * is dropped.
     */
    private boolean isBookCard = false;
    private boolean isGetButtonData = false;

    /**
     * Receives the in-app payment result broadcast with action lanrivik.wechat.response,
     * registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wechatPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String prepayId = intent.getStringExtra("pay_prepayId");
            // Forwards the result to the page only when wechatUtil accepts the prepay id carried
            // by the broadcast.
            boolean ok = wechatUtil.prepayIn(prepayId);
            if (ok) {
                BrowserTools.loadJavaScript(
                        CameraActivity.this,
                        webView,
                        "payCallback",
                        new Result(intent.getIntExtra("pay_result", -1)));
            }

        }
    };
    /**
     * Declared after the receiver but set during construction, before onCreate registers the
     * receiver, so onReceive never finds it unset.
     */
    private WechatUtil wechatUtil = new WechatUtil();
    public static int loopTime = 1000;
    /**
     * Time in milliseconds of the last frame accepted for processing. detectObjects uses it for
     * its 100 ms and 1500 ms throttles.
     */
    private long lastTime;
    private long cardCurrent;
    private long gameCurrent;
    /**
     * True while a frame is being analysed. It is reset on every exit path of detectObjects that
     * reached processing.
     */
    private boolean isProcessing = false;
    /**
     * Reusable ARGB_8888 bitmap that receives each frame's RGBA pixels. The analyzer reallocates
     * it when the frame width changes.
     */
    private Bitmap bitmapBuffer;
    /**
     * Most recent frame passed to detectObjects, kept so closeMiniWindow can close it.
     */
    private ImageProxy lastImage;

    /**
     * Launches this activity with the stage code and the two package URLs. A null card URL is
     * treated by downloadCard as already available offline.
     */
    public static void start(Activity activity, String stageCode, String downloadFileUrl, String cardFileUrl) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(STAGE_CODE, stageCode);
        intent.putExtra(STAGE_FILE_URL, downloadFileUrl);
        intent.putExtra(CARD_FILE_URL, cardFileUrl);
        activity.startActivity(intent);
    }

    /**
     * Injects the safe-area insets into the page as window.safeareaLeft/Top/Right/Bottom,
     * converted from pixels to density-independent units. Tablets get half that value. Example: a
     * 96 px top inset at density 3.0 becomes 32 on a phone and 16 on a tablet.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // 获取真实的屏幕尺寸（包括系统栏和刘海区域在内的物理全尺寸）
        WindowManager wm = getWindowManager();
        // Only metrics.density is used from these metrics, so taking the real metrics does not
        // change the result.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        if (DeviceCheck.isPad(this)) {
            String javascriptLeftSafeArea = "javascript:window.safeareaLeft = " + insetRect.left / metrics.density / 2.0F;
            String javascriptTopSafeArea = "javascript:window.safeareaTop = " + insetRect.top / metrics.density / 2.0F;
            String javascriptRightSafeArea = "javascript:window.safeareaRight = " + insetRect.right / metrics.density / 2.0F;
            String javascriptBottomSafeArea = "javascript:window.safeareaBottom = " + insetRect.bottom / metrics.density / 2.0F;
            view.evaluateJavascript(javascriptLeftSafeArea, null);
            view.evaluateJavascript(javascriptTopSafeArea, null);
            view.evaluateJavascript(javascriptRightSafeArea, null);
            view.evaluateJavascript(javascriptBottomSafeArea, null);
        } else {
            String javascriptLeftSafeArea = "javascript:window.safeareaLeft = " + insetRect.left / metrics.density;
            String javascriptTopSafeArea = "javascript:window.safeareaTop = " + insetRect.top / metrics.density;
            String javascriptRightSafeArea = "javascript:window.safeareaRight = " + insetRect.right / metrics.density;
            String javascriptBottomSafeArea = "javascript:window.safeareaBottom = " + insetRect.bottom / metrics.density;
            view.evaluateJavascript(javascriptLeftSafeArea, null);
            view.evaluateJavascript(javascriptTopSafeArea, null);
            view.evaluateJavascript(javascriptRightSafeArea, null);
            view.evaluateJavascript(javascriptBottomSafeArea, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved fragment or view state is restored. After recreation the
        // activity starts from scratch.
        super.onCreate(null);

        // Must run before setMiniWindowDog, which builds a Fresco drawee controller.
        Fresco.initialize(this);
        IntentFilter filter = new IntentFilter("lanrivik.wechat.response");

        // 适配33以上
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and above, a runtime receiver must state whether it is exported.
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
            registerReceiver(wechatPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wechatPayReceiver, filter);
        }

        objectDetectorHelper = new ObjectDetectorHelper(this, null);

        // This executor is the analyzer thread used by bindCameraUseCases and is shut down in
        // onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor();

        // Reads fileUrl and cardUrl before the downloads further down use them.
        if (getIntent() != null) {
            parseIntent(getIntent());
        }
        wechatUtil.register(this);

        Rive.INSTANCE.init(this);
        // Gets the shared web service instance early. finishDownload later waits on that same
        // instance through whenRunning.
        AppWebService.getInstance(this);

        // The layout is drawn behind the status and navigation bars, which is why the insets are
        // captured and passed to the page.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.tfe_od_activity_camera);

        // On API 30 and above, the status-bar and navigation-bar insets are combined. Older
        // versions use the system-window insets. The insets are returned unconsumed so child views
        // still receive them.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets navigationBars = insets.getInsets(WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars());
                insetRect.top = navigationBars.top;
                insetRect.bottom = navigationBars.bottom;
                insetRect.left = navigationBars.left;
                insetRect.right = navigationBars.right;
            } else {
                insetRect.top = insets.getSystemWindowInsetTop();
                insetRect.bottom = insets.getSystemWindowInsetBottom();
                insetRect.left = insets.getSystemWindowInsetLeft();
                insetRect.right = insets.getSystemWindowInsetRight();
            }
            return insets;
        });

        // Preferences store behind the page's getStageId, getAllItem, setAllItem and clearAllItem
        // calls.
        sharePrefsUtil = new SharePrefsUtil(this, "CameraConfig");

        webView = findViewById(R.id.web_view);
        mLoadingView = findViewById(R.id.game_file_loading_view);
        miniWindow = findViewById(R.id.mini_window);
        backTranslucent = findViewById(R.id.back_translucent);
        markLogoButtonLayout = findViewById(R.id.mark_logo_button);
        // The custom layout exposes its child views as public fields, so they are wired here. The
        // close button runs the same teardown as the page's closeCaliDialog.
        miniWindow.closeButton = findViewById(R.id.close_button);
        miniWindow.closeButton.setOnClickListener(it -> {
            closeMiniWindow();
        });
        miniWindow.miniWindowDog = findViewById(R.id.mini_windos_dog);
        miniWindow.takePhotoLayout = findViewById(R.id.take_photo_layout);
        miniWindow.takePhotoIV = findViewById(R.id.take_photo_iv);
        miniWindow.takePhoto001IV = findViewById(R.id.take_photo_001_iv);
        miniWindow.takePhoto002IV = findViewById(R.id.take_photo_002_iv);
        miniWindow.takePhoto003IV = findViewById(R.id.take_photo_003_iv);
        previewView = findViewById(R.id.preview);
        // Clips the camera preview to a rounded outline. This only works together with the
        // COMPATIBLE implementation mode set in bindCameraUseCases.
        previewView.setOutlineProvider(new RoundViewOutlineProvider(20));
        previewView.setClipToOutline(true);
        // Phones show a different take-photo image from the layout default.
        if (!DeviceCheck.isPad(this)) {
            miniWindow.takePhotoIV.setImageResource(R.mipmap.take_photo_phone);
        }

        /**
         * 微信
         */
        try {
            // The app id comes from the manifest meta-data key weChatAppId. If the package lookup
            // fails, only the trace is printed and iwxapi stays null.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String appid = appInfo.metaData.getString("weChatAppId");
            iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), appid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Registers this activity both as the page-load callback and as the JavaScript bridge
        // target for call(...).
        BrowserTools.setting(webView, this, this, this);
        // In online mode the remote page loads right away and no package download starts.
        // Otherwise both downloads start together and share the progress counters.
        if (checkUseOnlineService()) {
            CameraActivity.this.runOnUiThread(() -> {
                mLoadingView.setVisibility(View.GONE);
                webView.loadUrl("https://cdn.app.example/web-mobile/index.html");
            });
        } else {
            if (currentStage != null) {
                downloadGame(fileUrl);
                downloadCard(cardUrl);
            }
        }
        /**
         * 防锁屏
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**
         * 获取相机权限
         */
        PermissionFragment permissionFragment = new PermissionFragment("当您进行逻辑狗AR游戏时，我们需要访问相机功能将使" +
                "应用能够实时或非实时的识别您当前所进行的卡片和按钮状态，拒绝该权限将无法正常使用该功能，接下来需要您授予相机权限以便正常游戏。");
        // Shows the camera explanation on every create. No runtime permission request is made from
        // this method itself.
        permissionFragment.show(getSupportFragmentManager());

        /**
         * 设置动画
         */
        setMiniWindowDog();
    }

    /**
     * Reads a flag stored under the name flutter.game_online_service in the
     * FlutterSharedPreferences file. A missing key means false, which selects the download path.
     */
    private boolean checkUseOnlineService() {
        SharedPreferences sharedPreferences = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("flutter.game_online_service", false);
    }

    private void setMiniWindowDog() {
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // For a non-animated image, animatable is null and the previously stored one is
                // kept.
                if (animatable != null) {
                    miniWindow.miniAnimDogAnimatable = animatable;
                }
            }
        };
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("res://" + getPackageName() + "/" + R.drawable.ar_mini_window_dog))
                .setControllerListener(controllerListener)
                .setAutoPlayAnimations(true)
                .build();

        miniWindow.miniWindowDog.setController(controller);
    }

    /**
     * 初始化摄像机
     */
    private void setUpCamera() {
        // Gets the camera provider asynchronously and binds the use cases on the main executor,
        // since lifecycle binding happens on the main thread. A failure is only printed, and the
        // camera stays unbound.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(
                () -> {
                    try {
                        // CameraProvider
                        cameraProvider = cameraProviderFuture.get();

                        // Build and bind the camera use cases
                        bindCameraUseCases();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                ContextCompat.getMainExecutor(this));
    }

    // Declare and bind preview and analysis use cases
    @SuppressLint("UnsafeOptInUsageError")
    private void bindCameraUseCases() {
        /**
         * 设置分辨率
         */
        ResolutionSelector resolutionSelector = new ResolutionSelector.Builder()
                .setResolutionStrategy(new ResolutionStrategy(new Size(1080, 1920),
                        ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER))
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                .setResolutionFilter((supportedSizes, rotationDegrees) -> {
                    List<Size> filteredSizes = new ArrayList<>();
                    for (Size size : supportedSizes) {
                        if (size.getWidth() >= 1000 && size.getHeight() >= 1000) {
                            filteredSizes.add(size);
                        }
                    }
                    return filteredSizes;
                })
                .build();

        /**
         * TextureView和SurfaceView的选择设置
         */
        previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        // COMPATIBLE selects a TextureView, which is clipped by the rounded outline set in
        // onCreate, unlike a SurfaceView.
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

        // 获取显示方向，并设置分辨率
        int rotation = previewView.getDisplay().getRotation();
        preview =
                new Preview.Builder()
                        .setTargetRotation(rotation)
                        .build();
        // 绑定视频帧
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // ImageAnalysis. 用于设备上检测对象
        imageAnalyzer =
                new ImageAnalysis.Builder()
                        // 优化拍照速度 忽略帧速率
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                        .setResolutionSelector(resolutionSelector)
                        .build();
        imageAnalyzer.setAnalyzer(
                cameraExecutor,
                proxy -> {
                    // The buffer is allocated lazily, sized from the first frame.
                    if (bitmapBuffer == null) {
                        bitmapBuffer = Bitmap.createBitmap(
                                proxy.getWidth(), proxy.getHeight(), Bitmap.Config.ARGB_8888);

                    }

                    // After a rebind with a different resolution, a new frame width triggers a
                    // fresh buffer, and the old one is recycled.
                    if (bitmapBuffer.getWidth() != proxy.getWidth()) {
                        bitmapBuffer.recycle();
                        bitmapBuffer = Bitmap.createBitmap(
                                proxy.getWidth(), proxy.getHeight(), Bitmap.Config.ARGB_8888);
                    }

                    detectObjects(proxy);
                });

        // Disables the previous listener before replacing it, so repeated setUpCamera calls do not
        // stack listeners.
        if (orientationEventListener != null) orientationEventListener.disable();
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                int screenRotation = Surface.ROTATION_0;
                if (orientation >= 45 && orientation < 135) {
                    screenRotation = Surface.ROTATION_270;
                } else if (orientation >= 135 && orientation < 225) {
                    screenRotation = Surface.ROTATION_180;
                } else if (orientation >= 225 && orientation < 315) {
                    screenRotation = Surface.ROTATION_90;
                }

                // 更新预览视图方向
                preview.setTargetRotation(screenRotation);

            }
        };
        orientationEventListener.enable();

        // 必须在重新绑定用例之前取消绑定，否则会引发这样的情况异常
        cameraProvider.unbindAll();

        try {
            // Binds preview and analysis to the front camera under this activity's lifecycle. A
            // failure is only logged, with no retry.
            cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageAnalyzer);
        } catch (Exception exc) {
            Log.e(TAG, "Use case binding failed" + exc);
        }
    }

    /**
     * Synchronized on the activity, like closeMiniWindow, so a teardown waits for a frame in
     * progress. The gates run in order: busy, under 100 ms since the last accepted frame, no mode
     * active, and in card mode under 1500 ms. Example: in card mode a frame arriving 1200 ms after
     * the last one is dropped, while in button mode a frame at 150 ms is processed. Each dropped
     * frame is closed so CameraX can deliver the next one.
     */
    synchronized private void detectObjects(ImageProxy image) {

        // Recorded before the gates, so closeMiniWindow can always reach the newest frame.
        lastImage = image;

        if (isProcessing) {
            image.close();
            return;
        }

        if (System.currentTimeMillis() - lastTime < 100) {
            image.close();
            return;
        }
        if (!isBookCard && !isGetButtonData) {
            image.close();
            return;
        }
        if (isBookCard && System.currentTimeMillis() - lastTime < 1500) {
            image.close();
            return;
        }
        isProcessing = true;
        // Stamped when processing starts, so the throttles measure from the start of the last
        // analysed frame, not from its end.
        lastTime = System.currentTimeMillis();

        bitmapBuffer.copyPixelsFromBuffer(image.getPlanes()[0].getBuffer());
        // The rotation goes to the tools so they can orient the unrotated sensor image.
        int imageRotation = image.getImageInfo().getRotationDegrees();

        if (isBookCard) {
            // Compares against the card book loaded by getCardDataV2 and sends the value to the
            // page's luojigouCardV2 function.
            CardValue cardValue = CardCompareTools.compare(bitmapBuffer, imageRotation);
            setCardResult(cardValue);
        } else {
            try {
                // 纠正四个标志点为一个标准正方形渲染图片
                Bitmap buttonLogoBipmap = BitmapMeshTools.findButtonLogo(bitmapBuffer, imageRotation);
                List<Detection> results = objectDetectorHelper.detect(buttonLogoBipmap, 0);
                if (results == null) {
                    image.close();
                    isProcessing = false;
                    return;
                }
                // Builds a second image from the first detections. A null image ends the frame,
                // and the second detection pass runs on the new image.
                buttonLogoBipmap = BitmapMeshTools.finaAllButton(results);
                if (buttonLogoBipmap == null) {
                    image.close();
                    isProcessing = false;
                    return;
                }

                results = objectDetectorHelper.detect(buttonLogoBipmap, 0);

                handlerTFLiteResult(results, buttonLogoBipmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception in the button path is printed and the frame still falls through to the
            // close and reset below.
            Log.e(TAG, "detect");
        }

        image.close();
        isProcessing = false;
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        if (data != null) {
            parseIntent(data);
        }
    }

    /**
     * Decides from the coloured-button count and its distinct count. Six or more buttons with six
     * distinct ones: show them, wait, send caliCompiled with code 1, then close. Six or more with
     * fewer than six distinct: mask the image, detect again, and succeed only on exactly six
     * distinct; otherwise nothing is sent and later frames keep trying. Fewer than six, including
     * zero: send code 2 and close.
     */
    public void handlerTFLiteResult(List<Detection> results, Bitmap buttonLogoBipmap) {
        HandlerTFLiteResult handlerTFLiteResult = handlerTFLiteResult(results);
        if (handlerTFLiteResult == null) {
            return;
        }
        if (handlerTFLiteResult.getCollect() == null) {
            return;
        }

        // Example: seven detections holding six distinct buttons take the else branch below, which
        // sends all seven collected items, not the distinct list.
        if (handlerTFLiteResult.getCollect().size() >= 6) {
            // 根据 LanrivikButton 类的 equals 方法和 hashCode 方法来确定重复元素
            List<LanrivikButton> distinctList = handlerTFLiteResult.getCollect().stream()
                    .distinct()
                    .collect(Collectors.toList());

            if (distinctList.size() < 6) {
                // Turns non-white pixels into black around the detected button boxes, writes the
                // result through updateFile, and runs the detector again on it.
                Bitmap finaAllButtonBipmap = BitmapMeshTools.convertNonWhitePixelsToBlackByButton(handlerTFLiteResult.getLanrivikButtonListResult().getDetectionButtonList(), buttonLogoBipmap);
                BitmapMeshTools.updateFile(finaAllButtonBipmap);
                results = objectDetectorHelper.detect(finaAllButtonBipmap, 0);

                HandlerTFLiteResult handlerTFLiteResultTwo = handlerTFLiteResult(results);
                if (handlerTFLiteResultTwo == null) {
                    return;
                }
                distinctList = handlerTFLiteResultTwo.getCollect().stream()
                        .distinct()
                        .collect(Collectors.toList());

                // Only exactly six distinct buttons count here. Any other count returns without
                // notifying the page, leaving button mode on.
                if (distinctList.size() == 6) {
                    markLogoButtonLayout.setButtonData(distinctList, true);

                    try {
                        // 显示一会按钮动画
                        Thread.sleep(600);
                        BrowserTools.loadJavaScript(CameraActivity.this, webView, "caliCompiled", new Result(handlerTFLiteResultTwo.getCollect(), 1));

                        /*
                            关闭AR
                         */
                        closeMiniWindow();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                markLogoButtonLayout.setButtonData(distinctList, true);

                try {
                    // 显示一会按钮动画
                    Thread.sleep(600);

                    BrowserTools.loadJavaScript(CameraActivity.this, webView, "caliCompiled", new Result(handlerTFLiteResult.getCollect(), 1));

                    /*
                        关闭AR
                     */
                    closeMiniWindow();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            // 根据 LanrivikButton 类的 equals 方法和 hashCode 方法来确定重复元素
            List<LanrivikButton> distinctList = handlerTFLiteResult.getCollect().stream()
                    .distinct()
                    .collect(Collectors.toList());
            Log.e(TAG, distinctList.toString());

            markLogoButtonLayout.setButtonData(distinctList, false);
            BrowserTools.loadJavaScript(CameraActivity.this, webView, "caliCompiled", new Result(handlerTFLiteResult.getCollect(), 2));

            /*
                关闭AR
             */
            closeMiniWindow();
        }
    }

    /**
     * Turns raw detections into buttons with handlerButtonV3 and lights the logo only when a logo
     * button was found. It keeps only buttons whose colour is not NULL. It returns null when the
     * detections, the tool result or its button list is null, which callers treat as no result.
     */
    private HandlerTFLiteResult handlerTFLiteResult(List<Detection> results) {

        if (results == null) {
            return null;
        }

        LanrivikButtonResult lanrivikButtonListResult = LanrivikButtonTools.handlerButtonV3(results);

        if (lanrivikButtonListResult == null) {
            return null;
        }
        // 包含背板 点亮动画
        if (lanrivikButtonListResult.getLogoButton() != null) {
            // 点亮动画
            markLogoButtonLayout.lightLogo(true);
        } else {
            // 背板动画
            markLogoButtonLayout.lightLogo(false);
        }

        List<LanrivikButton> lanrivikButtonList = lanrivikButtonListResult
                .getLanrivikButtonList();
        if (lanrivikButtonList == null) return null;

        List<LanrivikButton> collect = lanrivikButtonList.stream().filter(button -> button.getColor() != LanrivikButtonColor.NULL)
                .peek(button -> {
                    // 如果颜色为空，则设置 show 为 false
                    if (button.getColor() == LanrivikButtonColor.NULL) {
                        button.setShow(false);
                    }
                }).collect(Collectors.toList());

        return new HandlerTFLiteResult(collect, lanrivikButtonListResult);
    }

    /**
     * Ends a capture session. Clearing isGetButtonData makes later frames fail the mode gate. The
     * page is told through closeCaliCompiled with 1. The view changes and the camera unbind are
     * posted to the main thread, because this also runs on the camera executor.
     */
    synchronized private void closeMiniWindow() {
        markLogoButtonLayout.clearData();
        isGetButtonData = false;
        // Closing the newest frame returns its buffer to CameraX.
        if (lastImage != null) lastImage.close();
        miniWindow.setStartTakePhotoAnim(false);
        BrowserTools.loadJavaScript(CameraActivity.this, webView, "closeCaliCompiled", new Result(1));

        handler.post(() -> {
            // 拍照UI归位
            if (cameraProvider != null) cameraProvider.unbindAll();
            miniWindow.setVisibility(View.GONE);
            backTranslucent.setVisibility(View.GONE);
            miniWindow.miniWindowDog.setVisibility(View.GONE);
            miniWindow.closeButton.setVisibility(View.GONE);
            miniWindow.takePhotoLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Overwrites both URLs even when the extras are missing, leaving them null. The stage changes
     * only for a non-empty code, so an empty one keeps the previous static value.
     */
    private void parseIntent(Intent data) {
        String stageCode = data.getStringExtra(CameraActivity.STAGE_CODE);
        fileUrl = data.getStringExtra(STAGE_FILE_URL);
        cardUrl = data.getStringExtra(CARD_FILE_URL);

        if (!TextUtils.isEmpty(stageCode)) {
            currentStage = stageCode;
        }
    }

    /**
     * Reports progress into the shared counters. On error it shows a toast and finishes the
     * activity on the UI thread. On success it stores the extracted path and asks finishDownload
     * to load the page.
     */
    private void downloadGame(String downloadUrl) {
        DownloadZip.downloadGame(this, downloadUrl, new OnDownloadCallBack() {
            @Override
            public void onProgress(long total, long downloadLength) {
                setGameProgress(downloadLength, total);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    Toast.makeText(CameraActivity.this, "下载失败~", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }

            @Override
            public void onFinish(String string) {
                gameFinish = true;
                filePath = string;
                finishDownload(true, cardFinish);
            }
        });
    }

    private void downloadCard(String cardUrl) {
        // Treated as done without downloading when no URL was given or the package for
        // currentStage already exists. Reporting 1 of 1 makes the card part count as finished in
        // the combined percentage.
        boolean isOffline = cardUrl == null || CardDownloadTool.isExist(this, currentStage, cardUrl);

        if (isOffline) {
            setCardProgress(1, 1);
            cardFinish = true;
            return;
        }
        // Only progress and final completion are acted on here; the begin, exception and
        // decompress callbacks do nothing.
        CardDownloadTool.download(this, currentStage, cardUrl, new CardDownloadTool.DownloadCallback() {
            @Override
            public void onBeginDownload() {
            }

            @Override
            public void onDownload(long total, long downloadLength) {
                setCardProgress(downloadLength, total);
            }

            @Override
            public void onDownloadException(Throwable e) {
            }
        }, new CardDownloadTool.DecompressCallback() {
            @Override
            public void onBeginDecompress() {
            }

            @Override
            public void onDecompress(long total, long decompressLength) {
            }

            @Override
            public void onDecompressException(Throwable e) {
            }
        }, () -> {
            cardFinish = true;
            // Loads the page only if the game download had already finished. Otherwise the game's
            // own onFinish triggers the load later.
            finishDownload(gameFinish, true);
        });
    }

    private void setCardProgress(long cardCurrent, long cardTotal) {
        this.cardCurrent = cardCurrent;
        this.cardTotal = cardTotal;
        updateProgress();
    }

    private void setGameProgress(long gameCurrent, long gameTotal) {
        this.gameCurrent = gameCurrent;
        this.gameTotal = gameTotal;
        updateProgress();
    }

    /**
     * Shows the combined fraction of both downloads. A total of 0 becomes 999999 to avoid division
     * by zero. Example: with card 1 of 1 and game 200 of 1000, the view gets 201 / 1001, about
     * 0.2.
     */
    private synchronized void updateProgress() {
        // 防止除0
        long total = cardTotal + gameTotal;
        if (total == 0) total = 999999;

        // Copied into an effectively final local so the lambda can capture it.
        long finalTotal = total;
        runOnUiThread(() -> mLoadingView.setPercent((float) (cardCurrent + gameCurrent) / finalTotal));
    }

    /**
     * The game flag alone decides whether anything loads. On the UI thread it waits until the
     * local web service runs, then hides the loading view and loads filePath/index.html from that
     * server. nativeRetry reuses it to reload the same page.
     */
    private synchronized void finishDownload(boolean game, boolean card) {
        if (game) {
            runOnUiThread(() -> AppWebService.getInstance(this).whenRunning(() -> {
                mLoadingView.setVisibility(View.GONE);
                webView.loadUrl(AppWebService.getInstance(this).getLocalServerUrl() + filePath + "/index.html");
                Log.e(TAG, AppWebService.getInstance(this).getLocalServerUrl() + filePath + "/index.html");

            }));
        }
    }

    /**
     * Starts a callback-free download of a stage's card package when it is not on disk yet.
     */
    private void chooseStage(String key, String cardUrl) {
        if (!CardDownloadTool.isExist(this, key, cardUrl)) {
            CardDownloadTool.download(this, key, cardUrl, null, null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history. With no history the key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An empty body means the system back action never closes this activity; the page closes it
     * through closeWindow or dismissVC.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPageError(WebView webView, WebResourceRequest request, WebResourceError error) {

    }

    /**
     * Posts a card comparison result to the page's luojigouCardV2 function.
     */
    protected void setCardResult(CardValue cardValue) {
        BrowserTools.loadJavaScript(CameraActivity.this, webView, "luojigouCardV2", new Result(cardValue));
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Keeps asking while any requested permission is denied. A cancelled request returns an
        // empty array, which counts as granted, so no new request follows.
        if (requestCode == PERMISSIONS_REQUEST) {
            if (!allPermissionsGranted(grantResults)) {
                requestPermission();
            }
        }
    }

    /**
     * Returns true only if no entry is a denial, so an empty array yields true.
     */
    private static boolean allPermissionsGranted(final int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean hasPermission() {
        return checkSelfPermission(PERMISSION_CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the explanation again and requests the camera permission with PERMISSIONS_REQUEST, so
     * the answer comes back to onRequestPermissionsResult.
     */
    private void requestPermission() {
        PermissionFragment permissionFragment = new PermissionFragment("当您进行逻辑狗AR游戏时，我们需要访问相机功能将使应用能够实时或非实时的识别您当前所进行的卡片和按钮状态，" +
                "拒绝该权限将无法正常使用该功能，接下来需要您授予相机权限以便正常游戏。");
        permissionFragment.show(getSupportFragmentManager());
        requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSIONS_REQUEST);

    }

    /**
     * Releases what onCreate and bindCameraUseCases set up: the frame bitmap, the card data, the
     * receiver registered in onCreate, the analyzer executor and the orientation listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmapBuffer != null) bitmapBuffer.recycle();
        CardCompareTools.clearData();
        unregisterReceiver(wechatPayReceiver);
        cameraExecutor.shutdown();
        if (orientationEventListener != null) orientationEventListener.disable();
    }

    /**
     * Entry point for the page's JavaScript calls. The whole dispatch is posted to the main
     * handler so view work runs on the UI thread whatever thread the bridge uses. Most branches
     * expect data to be a JSON string parsed with fastjson.
     */
    @Override
    public void call(String method, Object data) {
        handler.post(() -> {
            if (method.equals("closeWindow")) { // 关闭AR窗口
                finish();
            } else if (method.equals("nativeRetry")) {// 重试
                // Reloads the stored game page through the same path used after a download.
                finishDownload(true, true);
            } else if (method.equals("dispatchToast")) { // 消息弹窗
                MessageDialogFragment messageDialogFragment = new MessageDialogFragment(data.toString());
                messageDialogFragment.show(getSupportFragmentManager(), "abc");
            } else if (method.equals("openSavePoster")) {
                Log.d(TAG, "js call params: " + data);
                WebParams params = JSON.parseObject((String) data, WebParams.class);
                ShareActivity.start(this, params.getCallName());
            } else if (method.equals("getCardDataV2")) {
                WebParams params = JSON.parseObject((String) data, WebParams.class);
                String cardBook = params.getCardBook();
                // Loads the card book for comparison and turns on card mode. isGetButtonData is
                // left as is, but detectObjects checks isBookCard first, so card mode wins.
                CardCompareTools.setData(this, cardBook);
                isBookCard = true;
            } else if (method.equals("distinguishFailVisable")) {
                WebParams params = JSON.parseObject((String) data, WebParams.class);

                // Matches "open" in any letter case. Any other name turns the flag off.
                if (params.getCallName().toLowerCase().equals("open")) {
                    callbackDistinguishFail = true;
                } else {
                    callbackDistinguishFail = false;
                }
            } else if (method.equals("changeStageId")) {
                // If the stage's card package exists, the stage switches and the page gets
                // loadingCompleted "1". Otherwise a download dialog opens: its first callback
                // switches the stage and reports "1", the other two report "0", and the last one
                // also shows a toast.
                FileInfo info = JSON.parseObject((String) data, FileInfo.class);

                boolean isExist = CardDownloadTool.isExist(this, info.getStageCode(), info.getAndroidIdentityPacket());
                if (isExist) {
                    currentStage = info.getStageCode();
                    BrowserTools.loadJavaScript(CameraActivity.this, webView, "loadingCompleted", new Result("1"));
                } else {
                    DownloadCardFragment downloadCardFragment = new DownloadCardFragment(info.getStageCode(), info.getAndroidIdentityPacket(),
                            () -> {
                                currentStage = info.getStageCode();
                                BrowserTools.loadJavaScript(CameraActivity.this, webView, "loadingCompleted", new Result("1"));
                            }, () -> {
                        BrowserTools.loadJavaScript(CameraActivity.this, webView, "loadingCompleted", new Result("0"));
                    }, () -> {
                        BrowserTools.loadJavaScript(CameraActivity.this, webView, "loadingCompleted", new Result("0"));
                        runOnUiThread(() -> Toast.makeText(this, "下载失败~", Toast.LENGTH_SHORT).show());

                    });

                    downloadCardFragment.show(getSupportFragmentManager(), "download_card");
                }
            } else if (method.equals("openStudyPlanGame")) {
                StudyInfo studyInfo = JSON.parseObject((String) data, StudyInfo.class);

                boolean isExist = StudyPlanDownloadTool.isExist(this, studyInfo.getDownloadUrl());

                if (isExist) {
                    // The MD5 of the download URL is the folder name under the local server. The
                    // study page opens with to=ar and the card index name.
                    String abstractUrl = DownloadTools.md5(studyInfo.getDownloadUrl());
                    StudyPlanActivity.start(this, AppWebService.getInstance(this).getLocalServerUrl() + abstractUrl + "/index.html?to=ar", studyInfo.getCardIndexName());
                } else {
                    DownloadStudyPlanFragment downloadStudyPlanFragment = new DownloadStudyPlanFragment("", studyInfo.getDownloadUrl(),
                            () -> {
                                String abstractUrl = DownloadTools.md5(studyInfo.getDownloadUrl());
                                StudyPlanActivity.start(this, AppWebService.getInstance(this).getLocalServerUrl() + abstractUrl + "/index.html?to=ar", studyInfo.getCardIndexName());
                            }, () -> {
                        BrowserTools.loadJavaScript(CameraActivity.this, webView, "openStudyPlanGameCallback", new Result(null));
                    }, () -> {
                        BrowserTools.loadJavaScript(CameraActivity.this, webView, "openStudyPlanGameCallback", new Result(null));
                        runOnUiThread(() -> Toast.makeText(this, "下载失败~", Toast.LENGTH_SHORT).show());

                    });
                    downloadStudyPlanFragment.show(getSupportFragmentManager(), "download_card");
                }
            } else if (method.equals("setWarningAnimVisibility")) {
                // Only the exact string "show" starts the warning animation; anything else stops
                // it.
                if ("show".equals(data.toString())) {
                    miniWindow.startWarningAnimation();
                } else {
                    miniWindow.stopWarningAnimation();
                }
            } else if (method.equals("setMiniWindowVisibility")) {
                // "show" hides the button overlay and starts the camera. Anything else hides the
                // window, stops the warning and unbinds the camera.
                if ("show".equals(data.toString())) {
                    miniWindow.setVisibility(View.VISIBLE, View.VISIBLE);
                    markLogoButtonLayout.setVisibility(View.GONE);
                    setUpCamera();
                } else {
                    miniWindow.setVisibility(View.GONE);
                    miniWindow.stopWarningAnimation();
                    if (cameraProvider != null) cameraProvider.unbindAll();
                }
            } else if (method.equals("dismissVC")) { // 关闭AR窗口
                finish();
            } else if (method.equals("byWechatPay")) {
                // The ticket map goes to the payment helper. The outcome comes back later through
                // wechatPayReceiver, not here.
                Map<String, Object> map = JSON.parseObject((String) data, Map.class);
                wechatUtil.pay(this, (Map<String, String>) map.get("ticket"));
            } else if (method.equals("byAliPay")) {
                Map<String, Object> map = JSON.parseObject((String) data, Map.class);
                // Payment starts only when the check passes. The blocking pay call runs on its own
                // thread, and its result goes to the page function named by the cb field.
                boolean canPay = AlipayUtil.checkAlipay(this, (String) map.get("ticket"));
                if (canPay) {
                    new Thread(() -> {
                        String result = AlipayUtil.pay(this, (String) map.get("ticket"));
                        BrowserTools.loadJavaScript(CameraActivity.this, webView, (String) map.get("cb"), new Result(result));
                    }).start();
                }
            } else if (method.equals("openSweepCode")) {// 摇一摇
                // The launcher takes no input; its result is handled in the launchForResult field.
                launchForResult.launch(null);
            } else if (method.equals("openMiniApp")) {
                // Parsing and sending happen on a new thread. appId and path are required: a
                // missing one throws there, and no request is sent.
                new Thread(() -> {

                    Map<String, Object> map = JSON.parseObject((String) data, Map.class);

                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = Objects.requireNonNull(map.get("appId")).toString(); // 填小程序原始id
                    req.path = Objects.requireNonNull(map.get("path")).toString();//拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    iwxapi.sendReq(req);
                }).start();
            } else if (method.equals("getStageId")) {
                WebParams params = JSON.parseObject((String) data, WebParams.class);

                try {
                    // A stored stageId takes priority. If none is stored, or reading the store
                    // fails, the page gets currentStage through the function it named.
                    Object stageId = sharePrefsUtil.getAll().get("stageId");
                    if (stageId == null) {
                        stageId = currentStage;
                    }
                    BrowserTools.loadJavaScript(CameraActivity.this, webView, params.getCallName(), new Result((String) stageId));
                } catch (IOException e) {
                    BrowserTools.loadJavaScript(CameraActivity.this, webView, params.getCallName(), new Result(currentStage));
                }
            } else if (method.equals("getAllItem")) {
                try {
                    Map<String, Object> all = sharePrefsUtil.getAll();

                    // An empty store is reported as an empty string rather than an empty object.
                    if (all.isEmpty()) {
                        BrowserTools.loadJavaScript(CameraActivity.this, webView, "getAllItemCallback", new Result(""));
                    } else {
                        BrowserTools.loadJavaScript(CameraActivity.this, webView, "getAllItemCallback", new Result(all));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    BrowserTools.loadJavaScript(CameraActivity.this, webView, "getAllItemCallback", new Result(""));
                }
            } else if (method.equals("setAllItem")) {
                Map<String, Object> map = JSON.parseObject((String) data, Map.class);
                // Each value must be a string, because it is cast before being stored. The log
                // records each value's runtime class.
                map.forEach((key, item) -> {
                    Log.d(SharePrefsUtil.class.getSimpleName(), "item-key:" + key + " ,item-value:" + item.getClass().getSimpleName() + "  " + item);
                    sharePrefsUtil.setValue(key, (String) item);
                });

            } else if (method.equals("clearAllItem")) {
                sharePrefsUtil.cleanAll();
            } else if (method.equals("getButtonData")) {
                // The mode flags are set as exclusive pairs: button mode, card mode, or neither,
                // which makes detectObjects drop every frame.
                isGetButtonData = true;
                isBookCard = false;
            } else if (method.equals("getCardData")) {
                isBookCard = true;
                isGetButtonData = false;
            } else if (method.equals("closeLanrivikButton")) {
                isBookCard = false;
                isGetButtonData = false;
            } else if ("openCaliDialog".equals(method)) {
                // 显示拍照UI
                miniWindow.setVisibility(1, View.VISIBLE);
                markLogoButtonLayout.setVisibility(View.VISIBLE);
                backTranslucent.setVisibility(View.VISIBLE);
                setUpCamera();
                markLogoButtonLayout.lightLogo(false);
                markLogoButtonLayout.setButtonData(null, false);
                isGetButtonData = true;
            } else if (method.equals("closeCaliDialog")) {
                // Same teardown as the close button in the mini window.
                closeMiniWindow();
            }
        });

    }

    /**
     * Pairs the filtered coloured-button list with the raw tool result, so handlerTFLiteResult can
     * reach the detection boxes it needs for its masked retry pass.
     */
    static class HandlerTFLiteResult {
        List<LanrivikButton> collect;
        LanrivikButtonResult lanrivikButtonListResult;

        public HandlerTFLiteResult(List<LanrivikButton> collect, LanrivikButtonResult lanrivikButtonListResult) {
            this.collect = collect;
            this.lanrivikButtonListResult = lanrivikButtonListResult;
        }

        public List<LanrivikButton> getCollect() {
            return collect;
        }

        public void setCollect(List<LanrivikButton> collect) {
            this.collect = collect;
        }

        public LanrivikButtonResult getLanrivikButtonListResult() {
            return lanrivikButtonListResult;
        }

        public void setLanrivikButtonListResult(LanrivikButtonResult lanrivikButtonListResult) {
            this.lanrivikButtonListResult = lanrivikButtonListResult;
        }
    }
}
