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
    private final String message;

    public MessageDialogFragment(String message) {
        this.message = message;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_message, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.message_text)).setText(message);
        view.findViewById(R.id.message_close).setOnClickListener(v -> dismiss());
    }
}
