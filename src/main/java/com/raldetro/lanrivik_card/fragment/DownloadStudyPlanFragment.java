/*
 * Shows progress while a study plan, identified by number, is downloaded and unpacked by
 * StudyPlanDownloadTool, which onViewCreated starts with this fragment as its download, decompress
 * and success callback. The begin callbacks set the tip image, and the progress callbacks feed one
 * fraction to both the bar and the indicator. Success runs onSuccess and then closes. Cancel stops
 * the OkHttp call and runs onCancel, and the isCanceled flag it sets makes later failure callbacks
 * return without running onError or dismissing. A real download or unpack failure runs onError and
 * then closes.
 */
package com.raldetro.lanrivik_card.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.raldetro.lanrivik_card.R;
import com.raldetro.lanrivik_card.customview.DialogIndicatorView;
import com.raldetro.lanrivik_card.customview.DialogProgressView;
import com.raldetro.lanrivik_card.tools.StudyPlanDownloadTool;

import okhttp3.Call;

/**
 * 下载课程的对话框 显示一些下载信息
 */
public class DownloadStudyPlanFragment extends AppCompatDialogFragment implements StudyPlanDownloadTool.DownloadCallback, StudyPlanDownloadTool.DecompressCallback, StudyPlanDownloadTool.SuccessCallback {
    /**
     * Written by the cancel button and read by both exception callbacks.
     */
    private boolean isCanceled = false;
    private String number;
    private String fileUrl;
    private ImageView tipsImage;
    private Runnable onSuccess;
    private Runnable onCancel;
    private Runnable onError;
    private Call downloadCall;
    private DialogProgressView progressView;
    private DialogIndicatorView indicatorView;

    /**
     * Not cancelable, so back press and outside touches never close it. The cancel button, success
     * and failure are the only ways it dismisses itself.
     */
    public DownloadStudyPlanFragment(String number, String fileUrl, Runnable onSuccess, Runnable onCancel, Runnable onError) {
        this.number = number;
        this.fileUrl = fileUrl;
        this.onSuccess = onSuccess;
        this.onCancel = onCancel;
        this.onError = onError;

        setCancelable(false);
        // The DialogFragment keeps its view as an ordinary fragment view rather than opening a
        // dialog window.
        setShowsDialog(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_CameraDemo_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download_card, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipsImage=view.findViewById(R.id.download_tips);
        view.findViewById(R.id.download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when no call exists yet or the call is already cancelled. isCanceled is
                // set before cancel() so that the failure the cancel produces is ignored.
                if (downloadCall!=null&&!downloadCall.isCanceled()){
                    isCanceled=true;
                    downloadCall.cancel();
                    onCancel.run();
                }
                dismiss();
            }
        });

        progressView=view.findViewById(R.id.download_progress);
        indicatorView=view.findViewById(R.id.download_indicator);
        // Started only after all three views are looked up, since every callback writes to them.
        downloadCall= StudyPlanDownloadTool.download(requireContext(),number,fileUrl,this,this,this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBeginDownload() {
        requireActivity().runOnUiThread(()->{
            tipsImage.setImageResource(R.mipmap.dialog_download_tips);
        });
    }

    @Override
    public void onDownload(long totalSize, long downloadSize) {
        requireActivity().runOnUiThread(()->{
            // This is float division, so 3 of 4 bytes gives 0.75; a totalSize of 0 gives NaN or
            // Infinity, not an exception.
            progressView.setPercent((float)downloadSize/totalSize);
            indicatorView.setPercent((float)downloadSize/totalSize);
        });
    }

    @Override
    public void onDownloadException(Throwable throwable) {
        // Failures are reported through onError, and the dialog is dismissed.
        if (!isCanceled){
            onError.run();
            dismiss();
        }
    }

    @Override
    public void onSuccess() {
        if (onSuccess!=null){
            onSuccess.run();
        }
        dismiss();
    }

    @Override
    public void onBeginDecompress() {
        requireActivity().runOnUiThread(()->{
            tipsImage.setImageResource(R.mipmap.dialog_decompress_tips);
        });
    }

    @Override
    public void onDecompress(long totalSize, long decompressSize) {
        requireActivity().runOnUiThread(()->{
            progressView.setPercent((float)decompressSize/totalSize);
            indicatorView.setPercent((float)decompressSize/totalSize);
        });
    }

    @Override
    public void onDecompressException(Throwable throwable) {
        // Same rule as a download failure: after a user cancel, the unpack error is dropped and
        // the dialog is left to the cancel button's dismiss.
        if (!isCanceled){
            onError.run();
            dismiss();
        }
    }
}
