/*
 * Test screen whose text view, when tapped, runs CardCompareTools.convertMat2Png with the folder
 * names "origins" and "processed" on a background thread; the OpenCV native library loads when the
 * class initializes.
 */
package com.raldetro.lanrivik_card.test;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldetro.lanrivik_card.R;
import com.raldetro.lanrivik_card.tools.CardCompareTools;

public class CardProcessActivity extends AppCompatActivity {

    static {
        System.loadLibrary("opencv_java4");
    }

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_test);
        textView = findViewById(R.id.test_text);
        textView.setText("开始处理");
        textView.setOnClickListener(v -> {
            // Taps are disabled until the worker thread re-enables them on the UI thread, so one
            // run finishes before another starts.
            runOnUiThread(() -> textView.setClickable(false));
            new Thread(() -> {
                CardCompareTools.convertMat2Png(this, "origins", "processed");
                runOnUiThread(() -> textView.setClickable(true));
            }).start();
        });
    }
}
