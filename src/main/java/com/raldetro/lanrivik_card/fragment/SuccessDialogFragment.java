/*
 * Dialog shown after a success with two choices: exit, which finishes the host activity, or enter,
 * which closes the dialog. Closing through dismiss also runs an optional callback.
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

public class SuccessDialogFragment extends AppCompatDialogFragment {


    /**
     * Runs after each call to dismiss; it is null when the dialog was re-created by the fragment
     * manager.
     */
    private Runnable callback;

    /**
     * For the fragment manager when it re-creates the fragment: the callback is not kept, so enter
     * only closes the dialog.
     */
    public SuccessDialogFragment() {
    }

    public SuccessDialogFragment(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        return inflater.inflate(R.layout.dialog_success, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.unlock_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity without calling dismiss, so the callback does not run on
                // this path.
                requireActivity().finish();
            }
        });
        view.findViewById(R.id.unlock_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs only after the dismiss has been requested; a null callback means closing the dialog
        // does nothing more.
        if (callback!=null){
            callback.run();
        }
    }
}
