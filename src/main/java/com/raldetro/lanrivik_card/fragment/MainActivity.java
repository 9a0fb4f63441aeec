package com.raldetro.lanrivik_card.fragment;

import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.raldetro.lanrivik_card.CameraActivity;
import com.raldetro.lanrivik_card.R;

public class MainActivity extends AppCompatActivity {
    private TextView textView;

    /**
     * Registered as a field initializer so registration happens before the activity starts.
     * CameraActivity opens only when the player chose to enter the game (open flag 1).
     */
    private final ActivityResultLauncher<Object> launchForResult = registerForActivityResult(new GameUnlockActivity.ResultContract(), result -> {
        if (result != null) {
            textView.setText(result.getStageCode());
            if (result.getOpen() == 1) {
                CameraActivity.start(MainActivity.this, result.getStageCode(), result.getFileUrl(), null);
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textView = findViewById(R.id.text_view);
        textView.setOnClickListener(v -> {
            new MessageDialogFragment("abcdefg").show(getSupportFragmentManager(), "abc");
        });
    }
}
