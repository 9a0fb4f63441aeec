/*
 * Runs a QR-code unlock. Once camera permission is held, it adds QRCodeScanFragment, whose
 * callback receives decoded codes; a single code pauses the camera and is sent to ApiController's
 * getCodeInfo. A status of 200 shows a success dialog, while any other reply shows a failure
 * dialog whose retry resumes the camera, and a network failure resumes it straight away. The
 * isDetect flag is set when a lookup starts and cleared on retry or network failure, so further
 * codes are ignored in between. Results return to the caller as ResultContract intent extras.
 */
package com.raldetro.lanrivik_card.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.raldetro.lanrivik_card.R;
import com.raldetro.lanrivik_card.http.ApiController;
import com.raldetro.lanrivik_card.http.entity.CodeInfo;
import com.raldetro.lanrivik_card.http.entity.CodeReq;
import com.raldetro.lanrivik_card.http.entity.NetResult;
import com.raldetro.lanrivik_card.tools.DeviceCheck;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 逻辑狗游戏的解锁界面
 */
public class GameUnlockActivity extends AppCompatActivity implements QRCodeScanFragment.QRCodeCallback {
    private QRCodeScanFragment qrcodeFragment;//二维码识别Fragment

    /**
     * Guarded by the synchronized callback, and reset on the main thread by the retry action or a
     * network failure.
     */
    boolean isDetect = false;//是否正在检测

    /**
     * Maps the result intent to a CodeInfo. The result code is ignored, so a RESULT_CANCELED reply
     * that carries extras still yields a CodeInfo, and only a missing intent gives null; open
     * defaults to 0 when the extra is absent.
     */
    public static class ResultContract extends ActivityResultContract<Object, CodeInfo> {
        public static final String RESULT_EXTRA_TYPE = "type";
        public static final String RESULT_EXTRA_URL = "url";
        public static final String RESULT_EXTRA_OPEN = "open";
        public static final String RESULT_EXTRA_FILE = "file";

        @Override
        public Intent createIntent(@NonNull Context context, Object input) {
            return new Intent(context, GameUnlockActivity.class);
        }

        @Override
        public CodeInfo parseResult(int resultCode, @Nullable Intent intent) {
            if (intent == null) {
                return null;
            }
            CodeInfo codeInfo = new CodeInfo();
            codeInfo.setFileUrl(intent.getStringExtra(ResultContract.RESULT_EXTRA_URL));
            codeInfo.setStageCode(intent.getStringExtra(RESULT_EXTRA_TYPE));
            codeInfo.setOpen(intent.getIntExtra(RESULT_EXTRA_OPEN, 0));
            codeInfo.setAndroidIdentityPacket(intent.getStringExtra(RESULT_EXTRA_FILE));
            return codeInfo;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        //设置Fragment
        qrcodeFragment = new QRCodeScanFragment(this, DeviceCheck.isPad(this));
        //检查相机权限
        if (allPermissionsGranted()) {
            setFragment();
        } else {
            String description = "当您进行逻辑狗AR游戏时，我们需要访问相机功能使应用能够识别二维码以解锁游戏资格，拒绝该权限将导致后续的卡片和按钮识别功能也无法正常使用，接下来需要您授予相机权限以便正常游戏。";
            new PermissionFragment(description).show(getSupportFragmentManager());
        }
    }

    //默认申请的相机权限为REQUIRED_PERMISSIONS
    private static final int REQUEST_CODE_PERMISSIONS = 10;
    private static final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA"};

    /**
     * 检查相机权限
     *
     * @return 是否获取了权限
     */
    private boolean allPermissionsGranted() {
        for (int i = 0; i < REQUIRED_PERMISSIONS.length; i++) {
            if (!(ContextCompat.checkSelfPermission(this, REQUIRED_PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission state again instead of reading grantResults, so the request code
        // makes no difference.
        if (allPermissionsGranted()) {
            setFragment();
        } else {
            //未授权权限提示说明后退出
            Toast.makeText(this, "您未授予应用相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //权限获取后，放置二维码识别fragment用于识别二维码
    private static final String FRAGMENT_TAG = "fragment_tag";

    /**
     * Adds the scanner into fragment_container, the same container that PermissionFragment adds
     * itself to.
     */
    private void setFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, qrcodeFragment);
        ft.commit();
    }

    /**
     * 识别二维码成功的回调
     */
    private void detectSuccess(CodeInfo codeInfo) {
        Intent intent = new Intent();
        intent.putExtra(ResultContract.RESULT_EXTRA_TYPE, codeInfo.getStageCode());
        intent.putExtra(ResultContract.RESULT_EXTRA_URL, codeInfo.getFileUrl());
        // If the activity closes before the player confirms, the caller still gets the scanned
        // data, with open 0 and RESULT_CANCELED.
        intent.putExtra(ResultContract.RESULT_EXTRA_OPEN, 0);
        intent.putExtra(ResultContract.RESULT_EXTRA_FILE, codeInfo.getAndroidIdentityPacket());
        setResult(RESULT_CANCELED, intent);

        //设置解锁成功对话框
        DialogFragment fragment = new SuccessDialogFragment(() -> {//当点击进入游戏时
            //打开游戏
            intent.putExtra(ResultContract.RESULT_EXTRA_OPEN, 1);
            // The same intent object is reused, so only the open extra and the result code change.
            setResult(RESULT_OK, intent);
            finish();
        });
        fragment.setCancelable(false);
        fragment.setShowsDialog(false);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_CameraDemo_Dialog);
        // The reply can arrive after the activity has started finishing, and in that case no
        // dialog is shown.
        if (!isFinishing()) {
            fragment.show(getSupportFragmentManager(), FRAGMENT_TAG);
        }
    }

    /**
     * 识别二维码失败的回调
     */
    private void detectFailure(String msg) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }

        //设置解锁失败对话框
        DialogFragment fragment = new FailureDialogFragment(() -> {//当点击重试时
            //重新启动相机
            qrcodeFragment.resumeCamera();
            isDetect = false;
        });
        fragment.setCancelable(false);
        fragment.setShowsDialog(false);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_CameraDemo_Dialog);
        if (!isFinishing()) {
            fragment.show(getSupportFragmentManager(), FRAGMENT_TAG);
        }
    }

    /**
     * 二维码识别完成的回调
     *
     * @param codes 识别到的二维码内容
     */
    @Override
    synchronized public void callback(List<String> codes) {
        // Codes that arrive while a lookup or a result dialog is pending are dropped.
        if (isDetect) {
            return;
        }
        // Zero codes do nothing; more than one code only shows a toast and scanning continues.
        if (codes.size() == 1) {//刚好识别二维码
            isDetect = true;
            Log.e("QRCode-Scan", "callback: ---------------");
            qrcodeFragment.pauseCamera();//停止相机
            String code = codes.get(0);
            // By default on Android, Retrofit delivers onResponse and onFailure on the main
            // thread, so the dialogs are shown directly.
            ApiController.service.getCodeInfo(new CodeReq(code)).enqueue(new Callback<NetResult<CodeInfo>>() {
                @Override
                public void onResponse(Call<NetResult<CodeInfo>> call, Response<NetResult<CodeInfo>> response) {
                    NetResult<CodeInfo> result = response.body();
                    // A null body also covers non-2xx HTTP replies, for which Retrofit leaves
                    // body() null.
                    if (result == null) {
                        detectFailure(null);//响应无内容，按解锁失败处理
                        return;
                    }
                    if (result.getStatus() == 200) {
                        detectSuccess(result.getData());//解锁成功
                    } else {
                        detectFailure(result.getMsg());//解锁失败
                    }
                }

                @Override
                public void onFailure(Call<NetResult<CodeInfo>> call, Throwable t) {
                    //网络请求失败的提示
                    runOnUiThread(() -> {
                        Toast.makeText(GameUnlockActivity.this, "网络错误,请重试", Toast.LENGTH_SHORT).show();
                        //恢复相机以便重试
                        qrcodeFragment.resumeCamera();
                        isDetect = false;
                    });
                }
            });
        } else if (codes.size() > 1) {
            // Posted with runOnUiThread, so the toast works whichever thread the scanner calls
            // from.
            runOnUiThread(() -> {
                Toast.makeText(this, "识别到多个二维码", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
