package com.raldetro.lanrivik_card.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.raldetro.lanrivik_card.R;

/**
 * 消息弹窗: shows a page's message until the player closes it.
 */
public class MessageDialogFragment extends AppCompatDialogFragment {
    private static final String MESSAGE = "message";

    /**
     * For the fragment manager when it re-creates the fragment: the message comes back from the
     * arguments.
     */
    public MessageDialogFragment() {
    }

    public MessageDialogFragment(String message) {
        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE, message);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_message, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.message_text)).setText(requireArguments().getString(MESSAGE));
        view.findViewById(R.id.message_close).setOnClickListener(v -> dismiss());
    }
}
