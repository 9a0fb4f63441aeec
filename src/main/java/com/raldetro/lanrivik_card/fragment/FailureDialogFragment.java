/*
 * Offers exit or retry after an unlock failure. Exit finishes the host activity, retry dismisses,
 * and any call to dismiss() runs the optional callback after the fragment has been closed.
 */
package com.raldetro.lanrivik_card.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.raldetro.lanrivik_card.R;

/**
 * 解锁失败对话框
 */
public class FailureDialogFragment extends AppCompatDialogFragment {
    /**
     * Null when the fragment is built by the no-argument constructor.
     */
    private Runnable callback;

    /**
     * For the fragment manager when it re-creates the fragment: the callback is not kept, so retry
     * only closes the dialog.
     */
    public FailureDialogFragment() {
    }

    public FailureDialogFragment(Runnable callback) {
        this.callback=callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_failure, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.unlock_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭整个Activity
                requireActivity().finish();
            }
        });
        view.findViewById(R.id.unlock_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // super.dismiss() comes first, so the callback (for example restarting a camera) runs once
        // the fragment's removal has already been requested.
        super.dismiss();
        if (callback!=null){
            callback.run();
        }
    }
}
