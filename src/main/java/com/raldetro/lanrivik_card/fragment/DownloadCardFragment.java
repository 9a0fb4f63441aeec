/*
 * Shows progress while a card stage's file is downloaded and then unpacked by CardDownloadTool,
 * which onViewCreated starts with this fragment as its download, decompress and success callback.
 * The begin callbacks swap the tip image, and the progress callbacks send one fraction to both the
 * bar and the indicator. The success callback runs onSuccess and closes the fragment. The cancel
 * button stops the returned OkHttp call, runs onCancel and closes; the isCanceled flag it sets
 * keeps the failure that follows from also running onError.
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
import com.raldetro.lanrivik_card.tools.CardDownloadTool;

import okhttp3.Call;

/**
 * 下载卡片的对话框 显示一些下载信息
 */
public class DownloadCardFragment extends AppCompatDialogFragment implements CardDownloadTool.DownloadCallback, CardDownloadTool.DecompressCallback, CardDownloadTool.SuccessCallback {
    /**
     * Set only by the cancel button, so the exception callbacks can tell a user cancel from a real
     * failure.
     */
    private boolean isCanceled = false;
    private String stage;
    private String fileUrl;
    private ImageView tipsImage;
    private Runnable onSuccess;
    private Runnable onCancel;
    private Runnable onError;
    /**
     * Returned by CardDownloadTool.download and null until onViewCreated has run, which the cancel
     * handler checks for.
     */
    private Call downloadCall;
    private DialogProgressView progressView;
    private DialogIndicatorView indicatorView;

    public DownloadCardFragment(String stage, String fileUrl, Runnable onSuccess, Runnable onCancel, Runnable onError) {
        this.stage = stage;
        this.fileUrl = fileUrl;
        this.onSuccess = onSuccess;
        this.onCancel = onCancel;
        this.onError = onError;

        // Back press and outside touches cannot close it, and setShowsDialog(false) makes the
        // DialogFragment treat its view as a plain fragment view instead of opening its own dialog
        // window.
        setCancelable(false);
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
                // Pressing cancel twice, or before a call exists, only dismisses. isCanceled is
                // set before cancel() so that the failure the cancelled call reports does not run
                // onError.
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
        // Started last, after the views that the callbacks write to have been looked up, so an
        // early callback finds them set.
        downloadCall= CardDownloadTool.download(requireContext(),stage,fileUrl,this,this,this);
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
            // This is float division, so 512 of 2048 bytes gives 0.25; a totalSize of 0 gives NaN
            // or Infinity instead of throwing.
            progressView.setPercent((float)downloadSize/totalSize);
            indicatorView.setPercent((float)downloadSize/totalSize);
        });
    }

    @Override
    public void onDownloadException(Throwable throwable) {
        if (!isCanceled){
            onError.run();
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
        if (!isCanceled){
            onError.run();
        }
    }
}
