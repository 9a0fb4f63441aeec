/*
 * Test screen that picks one of four card ids at random and reports whether that card is already
 * downloaded. If it is not, it opens DownloadCardFragment, whose complete, cancel and failure
 * callbacks update the text on the UI thread.
 */
package com.raldetro.lanrivik_card.test;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldetro.lanrivik_card.R;
import com.raldetro.lanrivik_card.fragment.DownloadCardFragment;
import com.raldetro.lanrivik_card.tools.CardDownloadTool;

import java.util.Random;

public class CardTestActivity extends AppCompatActivity {

    private TextView textView;
    /**
     * The static block fills all four slots twice; the second group of assignments overwrites the
     * first, so only those four URLs are used.
     */
    private static final String[] FILE_URLS =  new String[4];
    static {
        FILE_URLS[0] = "http://res-game.cards.example/lhhcPbHP-7g7awhvUlGJgIFdDxtp";
        FILE_URLS[1] = "http://res-game.cards.example/lo3OgfDwebDU7YVCYSUyk3_nrr0Z";
        FILE_URLS[2] = "http://res-game.cards.example/lugpeREK3cfLMhL6zhlpe_Aa0Nwi";
        FILE_URLS[3] = "http://res-game.cards.example/llOqEZD3vk2ef9zJVC6XYNrxaGnG";
        FILE_URLS[0] = "http://res-game.cards.example/lvZzAY0M80OIR0xyNuU7D5Yxk4al";
        FILE_URLS[1] = "http://res-game.cards.example/lvS-itfSQWsJk5laUZ1N3E813DYX";
        FILE_URLS[2] = "http://res-game.cards.example/ljyfc1aJ5p6EqIt5mU0jBp6zu24m";
        FILE_URLS[3] = "http://res-game.cards.example/luJBIr1AAixm4TWdT2nFI2F0tGR1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_test);
        textView = findViewById(R.id.test_text);
        // nextInt(4) yields 0 to 3 and picks both the id and the URL; for example, 2 gives "A-2"
        // with FILE_URLS[2].
        int nextInt = new Random().nextInt(4);
        String cardId = "A-" + nextInt;
        String fileUrl = FILE_URLS[nextInt];
        boolean exist = CardDownloadTool.isExist(this, cardId, fileUrl);
        if (exist) {
            textView.setText("已下载");
        } else {
            // The callbacks go through runOnUiThread, so the fragment may invoke them from any
            // thread.
            DownloadCardFragment downloadCardFragment = new DownloadCardFragment(
                    cardId,
                    fileUrl,
                    () -> runOnUiThread(() -> textView.setText("下载完成")),
                    () -> runOnUiThread(() -> textView.setText("下载取消")),
                    () -> runOnUiThread(() -> textView.setText("下载失败")));
            downloadCardFragment.show(getSupportFragmentManager(), "abc");
        }
    }
}
