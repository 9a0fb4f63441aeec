/*
 * Test screen that, on tap, compares on a background thread the images in two "A-1-3" folders, one
 * under the cards directory and one under the app data directory. Files pair by sorted position:
 * the first of each pair is read as color, turned to gray and then to 32-bit float, and the second
 * is read unchanged and passed through CardCompareTools.setDetectCompute. Every element that
 * differs is logged.
 */
package com.raldetro.lanrivik_card.test;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldetro.lanrivik_card.R;
import com.raldetro.lanrivik_card.detect.OpenCVDetect;
import com.raldetro.lanrivik_card.tools.CardCompareTools;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class CardTest2Activity extends AppCompatActivity {

    static {
        System.loadLibrary("opencv_java4");
    }

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_test);
        textView = findViewById(R.id.test_text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(() -> checkData(CardTest2Activity.this)).start();
            }
        });
    }

    private static void checkData(Context context) {
        String cardsDir = OpenCVDetect.getCardsDir(context.getApplicationContext());
        File file1 = new File(cardsDir, "A-1-3");
        File file2 = new File(context.getDataDir(), "A-1-3");
        // File.list returns null for a missing folder, so both folders must exist before this
        // runs.
        List<String> list1 = Arrays.asList(file1.list());
        List<String> list2 = Arrays.asList(file2.list());
        // Sorting makes list1.get(i) and list2.get(i) name the files compared, so the second
        // folder needs at least as many entries as the first.
        Collections.sort(list1);
        Collections.sort(list2);
        for (int i = 0; i < list1.size(); i++) {
            File file3 = new File(file1, list1.get(i));
            File file4 = new File(file2, list2.get(i));
            Mat m1 = Imgcodecs.imread(file3.getPath());
            Mat m2 = CardCompareTools.setDetectCompute(Imgcodecs.imread(file4.getPath(),  Imgcodecs.IMREAD_UNCHANGED));
            Log.d("OpenCV", "checkData: m2 type" + m2.type());
            Mat m3 = new Mat();
            Imgproc.cvtColor(m1, m3, Imgproc.COLOR_RGB2GRAY);
            // The 8-bit gray result becomes CV_32F so it can be read with at(Float.class, ...)
            // below.
            if (m3.type() != CvType.CV_32F) {
                m3.convertTo(m3, CvType.CV_32F);
            }
            Log.d("tttaaa",  "checkData1: " + m2.rows() + " , " + m2.cols());
            Log.d("tttaaa",  "checkData2: " + m3.rows() + " , " + m3.cols());
            // Pairs of different size are logged and skipped, since the element loop indexes both
            // with the same row and column.
            if (m2.rows() != m3.rows() || m2.cols() != m3.cols()) {
                Log.d("OpenCV", "checkData m1,m2 is not equal");
                continue;
            }

            for (int row = 0; row < m2.rows(); row++) {
                for (int col = 0; col < m2.cols(); col++) {
                    Mat.Atable<Float> atable1 = m2.at(Float.class, row, col);
                    Mat.Atable<Float> atable2 = m3.at(Float.class, row, col);
                    // Objects.equals on boxed Floats is exact, so any rounding difference gets
                    // logged.
                    if (!Objects.equals(atable1.getV(), atable2.getV())) {
                        Log.d("OpenCV", "mat and mat2 has not equal value! " + row + "," + col);
                    }
                }
            }
        }
    }
}
