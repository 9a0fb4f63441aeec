/*
 * Recognises cards in camera frames with SIFT features. convertMat2Png turns images into
 * descriptor PNGs ahead of time. setData loads one card book's descriptors into the shared matMap.
 * compare then straightens a frame with fixCardBitmapV3, extracts its descriptors through
 * setDetectCompute and ratio-tests FLANN matches against each loaded card. Until setData has run,
 * or after clearData, compare returns null. checkData recomputes descriptors from sample JPEGs and
 * compares them with their stored PNGs.
 */
package com.raldetro.lanrivik_card.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;

import com.raldetro.lanrivik_card.customview.CardValue;
import com.raldetro.lanrivik_card.detect.OpenCVDetect;
import com.raldetro.lanrivik_card.env.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.FlannBasedMatcher;
import org.opencv.features2d.SIFT;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class CardCompareTools {

    /**
     * Minimum number of ratio-test matches the best card needs before compare reports it.
     */
    private static final int CARD_GOOD_COUNT = 45;
    /**
     * Angle in degrees for fixCardBitmapV3: tan(30°) ≈ 0.577 times the frame height is how far
     * each bottom corner is pushed outward.
     */
    private static final double ANGLE = 30;
    private static SIFT sift = SIFT.create();
    private static FlannBasedMatcher matcher = FlannBasedMatcher.create();
    private static String TAG = CardCompareTools.class.getSimpleName();

    /**
     * Maps a card name, which is the file name minus its last four characters, to that card's
     * descriptor rows as CV_32F. setData replaces the whole map.
     */
    private static Map<String, Mat> matMap = new HashMap<>();
    private static Map<String, Mat> matButtonMap = new HashMap<>();

    /**
     * For each JPEG in the book's folder under "A-2", recomputes its SIFT descriptors and compares
     * them with the same-named PNG. A pair with a different shape is logged and skipped, while the
     * first unequal value logs its position and ends the whole check.
     */
    public static void checkData(Context context, String path) {
        File pathProcessFile = new File(OpenCVDetect.getCardsDir(context.getApplicationContext()), "A-2" + File.separatorChar + path);
        List<String> lists = new ArrayList<>();
        for (String fileName : Objects.requireNonNull(pathProcessFile.list())) {
            if (fileName.contains(".jpg")) {
                // Only "jpg" is cut and the dot stays, so "ace.jpg" becomes "ace." and the names
                // below rebuild as "ace.jpg" and "ace.png". Any name containing ".jpg" anywhere
                // passes the test.
                lists.add(fileName.substring(0, fileName.length() - 3));
            }
        }
        for (String fileName : lists) {
            File jpgFile = new File(pathProcessFile, fileName + "jpg");
            File pngFile = new File(pathProcessFile, fileName + "png");
            Mat m = Imgcodecs.imread(jpgFile.getPath(), Imgcodecs.IMREAD_UNCHANGED);
            // Read in colour, as setData reads the card book, so that a one-channel PNG also
            // suits the gray conversion below.
            Mat m2 = Imgcodecs.imread(pngFile.getPath(), Imgcodecs.IMREAD_COLOR);
            m = CardCompareTools.setDetectCompute(m);
            Log.d("OpenCV", "checkData: m2 type" + m2.type());
            Mat tmp = new Mat();
            Imgproc.cvtColor(m2, tmp, Imgproc.COLOR_RGB2GRAY);
            if (tmp.type() != CvType.CV_32F) {
                tmp.convertTo(tmp, CvType.CV_32F);
            }
            if (m.rows() != tmp.rows() || m.cols() != tmp.cols()) {
                Log.d("OpenCV", "checkData m1,m2 is not equal");
                continue;
            }
            for (int i = 0; i < m.rows(); i++) {
                for (int j = 0; j < m.cols(); j++) {
                    // Both Mats are CV_32F at this point, so reading each cell as Float compares
                    // like with like; Objects.equals is exact, with no tolerance.
                    Mat.Atable<Float> atable1 = m.at(Float.class, i, j);
                    Mat.Atable<Float> atable2 = tmp.at(Float.class, i, j);
                    if (!Objects.equals(atable1.getV(), atable2.getV())) {
                        Log.d("OpenCV", "mat and mat2 has not equal value! " + i + "," + j);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Copies the directory tree at pathProcess, under the app's external "file" folder, into
     * pathProcessTo, turning each file into a descriptor PNG. An IOException is only printed.
     */
    public static void convertMat2Png(Context context, String pathProcess, String pathProcessTo) {
        try {
            File pathProcessFile = new File(context.getExternalFilesDir("file"), pathProcess);
            File pathProcessToFile = new File(context.getExternalFilesDir("file"), pathProcessTo);
            recurseProcess(context, pathProcessFile, pathProcessToFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks depth first: each output directory is created before its children are visited, and a
     * missing input returns quietly.
     */
    private static void recurseProcess(Context context, File input, File output) throws IOException {
        if (!input.exists()) {
            return;
        }
        if (input.isDirectory()) {
            if (!output.exists()) {
                output.mkdirs();
            }
            for (String name : Objects.requireNonNull(input.list())) {
                recurseProcess(context, new File(input, name), new File(output, name));
            }
        } else {
            processSingle(context, input, output);
        }
    }

    /**
     * The image written has one row per keypoint and one column per descriptor value.
     */
    private static void processSingle(Context context, File input, File output) {
        Mat image = Imgcodecs.imread(input.getPath());
        MatOfKeyPoint keyPoints = new MatOfKeyPoint();
        Mat descriptor = new Mat();
        sift.detect(image, keyPoints);
        sift.compute(image, keyPoints, descriptor);
        Mat tmp = new Mat();
        // convertTo saturates each value into 0..255 so the descriptor can be
        // stored as an 8-bit image.
        if (descriptor.type() != CvType.CV_8U) {
            descriptor.convertTo(tmp, CvType.CV_8U, 1, 0);
            descriptor = tmp;
        }

        // Only ".jpg" is swapped. A file with another extension keeps its name, and imwrite
        // chooses the format from that extension.
        String pathP = output.getPath().replace(".jpg", ".png");
        Imgcodecs.imwrite(pathP, descriptor);
    }

    /**
     * Clears matButtonMap, then loads every file of the "processed" folder into it as a gray
     * CV_32F Mat. A missing folder throws from requireNonNull.
     */
    public static void setButtonData(Context context) {
        matButtonMap.clear();
        File processedDir = new File(context.getExternalFilesDir("file"), "processed");
        for (File file : Objects.requireNonNull(processedDir.listFiles())) {
            Mat image = Imgcodecs.imread(file.getPath());
            Mat tmp = new Mat();
            Imgproc.cvtColor(image, tmp, Imgproc.COLOR_RGB2GRAY);
            if (tmp.type() != CvType.CV_32F) {
                tmp.convertTo(tmp, CvType.CV_32F);
            }
            matButtonMap.put(file.getName().replace(".png", ""), tmp);
        }
        Log.d("OpenCV", "setData " + matMap.size());
    }

    public static void clearData() {
        matMap.clear();
    }

    /**
     * Each file becomes gray CV_32F rows keyed by its name minus the last four characters, so
     * "ace.png" is stored under "ace".
     */
    public static void setData(Context context, String path) {
        Map<String, Mat> old = matMap;
        // The new book is built apart and swapped in only after every file is read. A missing
        // folder makes requireNonNull throw first, which leaves the previous book loaded.
        Map<String, Mat> map = new HashMap<>();
        File pathProcessFile = new File(OpenCVDetect.getCardsDir(context.getApplicationContext()), path);
        for (String fileName : Objects.requireNonNull(pathProcessFile.list())) {
            File file = new File(pathProcessFile, fileName);
            Mat image = Imgcodecs.imread(file.getPath());
            Mat gray = new Mat();
            Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGB2GRAY);
            if (gray.type() != CvType.CV_32F) {
                gray.convertTo(gray, CvType.CV_32F);
            }
            map.put(fileName.substring(0, fileName.length() - 4), gray);
            Log.d("OpenCV", "file " + fileName + "channel=" + image.channels() + ",type=" + image.type());
        }
        matMap = map;
        old.clear();
        Log.d("OpenCV", "setData " + matMap.size());
    }

    /**
     * Finds the card of the loaded book (setData) in a camera frame: the frame, corrected by fixCardBitmapV3, is
     * matched feature by feature against every card; a match is good when it is clearly nearer than the next one. The card with the most good matches wins if it has
     * at least CARD_GOOD_COUNT of them; else no card (null).
     */
    public static synchronized CardValue compare(Bitmap bitmap, int rotationDegrees) {
        Bitmap frame = fixCardBitmapV3(bitmap, rotationDegrees);
        // Converts the frame to grayscale by hand, weighting the ARGB channels 299/587/114 per
        // thousand. A pure red pixel of 255 gives 255 × 299 / 1000 = 76.
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        byte[] gray = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The byte cast turns values above 127 negative, but a CV_8UC1 Mat keeps the same
            // bits, so 200 reads back as 200.
            gray[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
        }
        Mat image = new Mat(frame.getHeight(), frame.getWidth(), CvType.CV_8UC1);
        image.put(0, 0, gray);
        // frame is a new bitmap from fixCardBitmapV3 and is freed as soon as its pixels are
        // copied.
        frame.recycle();
        Mat descriptor = setDetectCompute(image);
        String best = null;
        int bestCount = 0;
        // Loops over a copy of the entries, not over matMap itself, because setData clears the map
        // it replaces.
        for (Map.Entry<String, Mat> card : new ArrayList<>(matMap.entrySet())) {
            // A frame with fewer than two keypoints matches nothing. A card with fewer than two
            // rows cannot give any match the two neighbours the ratio test needs.
            if (descriptor.rows() < 2 || card.getValue().rows() < 2) {
                continue;
            }
            List<MatOfDMatch> matches = new ArrayList<>();
            matcher.knnMatch(descriptor, card.getValue(), matches, 2);
            int good = 0;
            for (MatOfDMatch pair : matches) {
                DMatch[] two = pair.toArray();
                // Ratio test: distances 100 and 150 pass because 100 < 105, while 100 and 140 fail
                // because 100 is not below 98. A pair with only one neighbour is ignored.
                if (two.length == 2 && two[0].distance < 0.7f * two[1].distance) {
                    good++;
                }
            }
            // The strict greater-than keeps the first card reached on a tie, and HashMap iteration
            // order decides which card that is.
            if (good > bestCount) {
                bestCount = good;
                best = card.getKey();
            }
        }
        // A best score of 44 returns null; 45 returns a CardValue built from the card name and its
        // count.
        return bestCount >= CARD_GOOD_COUNT ? new CardValue(best, bestCount) : null;
    }

    /**
     * Rotates by rotationDegrees, mirrors horizontally, caps the width at 1080, then widens the bottom
     * edge with a 30° shear and crops the extra sides. The caller's bitmap is not recycled; every
     * intermediate is.
     */
    public static Bitmap fixCardBitmapV3(final Bitmap b, final Integer rotationDegrees) { // 扭曲矫正
        // Counts quarter turns: 90 and 270 give 1, so width and height swap, while 0 and 180 give
        // 0.
        int sideways = rotationDegrees / 90 % 2;
        int width = b.getWidth();
        int height = b.getHeight();
        if (sideways > 0) {
            width = b.getHeight();
            height = b.getWidth();
        }

        Bitmap outerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outerBitmap);
        Matrix matrix =
                ImageUtils.getTransformationMatrix(b.getWidth(), b.getHeight(), width,
                        height, rotationDegrees, false);

        canvas.drawBitmap(b, matrix, null);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Bitmap compareBitmap = fixBitmapFlipHorizontal(outerBitmap);

        // 压缩到1080以内
        if (compareBitmap.getWidth() > 1080) {
            // scale and scale2 come out equal, so the aspect ratio holds: 1440 × 1920 becomes 1080
            // × 1440.
            float theH = compareBitmap.getHeight() * (1080.0f / compareBitmap.getWidth());
            float scale = 1080.0f / compareBitmap.getWidth();
            float scale2 = theH / compareBitmap.getHeight();

            Matrix matrix2 = new Matrix();
            matrix2.postScale(scale, scale2);
            compareBitmap = Bitmap.createBitmap(compareBitmap, 0, 0, compareBitmap.getWidth(), compareBitmap.getHeight(), matrix2, true);
        }

        float compareWidth = compareBitmap.getWidth();
        float compareHeight = compareBitmap.getHeight();

        // 利用tan 来计算倾斜的地方
        float len = (float) Math.tan(ANGLE / 180 * Math.PI) * compareBitmap.getHeight();

        // Maps the frame corners to a trapezoid: the top edge stays and each bottom corner moves
        // outward by len. For 1080 × 1440, len ≈ 831, so the bottom spans −831 to 1911. The
        // bitmap, shifted to start at zero, is about 2743 wide and still 1440 high.
        float[] src = new float[]{
                0, 0,
                compareWidth, 0,
                compareWidth, compareHeight,
                0, compareHeight
        };
        float[] dst = new float[]{
                0, 0,
                compareWidth, 0,
                compareWidth + len, compareHeight,
                0 - len, compareHeight
        };
        Matrix shearMatrix = new Matrix();
        shearMatrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap sheared = Bitmap.createBitmap(compareBitmap, 0, 0, compareBitmap.getWidth(), compareBitmap.getHeight(), shearMatrix, true);

        // 根据值对Bitmap进行比例缩放，恢复原宽高比
        int w = sheared.getWidth();
        int h = sheared.getHeight();
        float newWidth = w;
        // Scales the height so sheared keeps compareBitmap's aspect ratio at its wider width: about
        // 2743 / 1080 × 1440 ≈ 3657.
        float newHeight = newWidth / compareWidth * compareHeight;

        Matrix stretchMatrix = new Matrix();
        stretchMatrix.postScale(1f, newHeight / h);
        Bitmap stretched = Bitmap.createBitmap(sheared, 0, 0, w, h, stretchMatrix, true);

        // 裁掉倾斜后多出的两侧
        float stretchedHeight = stretched.getHeight();
        // Drops len from each side, which leaves 2743 − 1663 ≈ 1080 columns. It cuts the height by
        // 2·len divided by the outer width/height ratio: 1663 / 0.75 ≈ 2217, which leaves about
        // 1440 rows, the size the frame had before the shear.
        float cutTotal = 2.0f * len;
        Bitmap cropped = Bitmap.createBitmap(stretched, (int) len, 0, (int) (newWidth - cutTotal),
                (int) (stretchedHeight - cutTotal / ((float) width / height)));

        if (cropped.getWidth() > 1080) {
            float theH = cropped.getHeight() * (1080.0f / cropped.getWidth());
            float scale = 1080.0f / cropped.getWidth();
            float scale2 = theH / cropped.getHeight();

            Matrix matrix3 = new Matrix();
            matrix3.postScale(scale, scale2);
            cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix3, true);
        }

        compareBitmap.recycle();
        sheared.recycle();
        stretched.recycle();
        return cropped;
    }

    /**
     * Mirrors the bitmap left to right into a new one and recycles the input, so the caller must
     * not use outerBitmap afterwards.
     */
    public static Bitmap fixBitmapFlipHorizontal(Bitmap outerBitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0f, 1.0f);
        Bitmap newBitmap = Bitmap.createBitmap(outerBitmap, 0, 0, outerBitmap.getWidth(), outerBitmap.getHeight(), matrix, false);
        outerBitmap.recycle();
        return newBitmap;
    }

    /**
     * Returns one row per keypoint. An image without keypoints yields zero rows, which compare
     * treats as no match.
     */
    public static Mat setDetectCompute(Mat image) {
        MatOfKeyPoint keyPoints = new MatOfKeyPoint();
        Mat descriptor = new Mat();
        sift.detect(image, keyPoints);
        sift.compute(image, keyPoints, descriptor);
        // FlannBasedMatcher's default index works on CV_32F. SIFT already returns CV_32F, so this
        // conversion matters only for other results, such as an empty Mat.
        if (descriptor.type() != CvType.CV_32F) {
            Mat tmp = new Mat();
            descriptor.convertTo(tmp, CvType.CV_32F);
            descriptor = tmp;
        }

        Log.e(TAG, "setDetectCompute-------------" + System.currentTimeMillis());
        Log.e(TAG, "setDetectCompute-------------" + System.currentTimeMillis() + keyPoints.rows() + keyPoints.cols());
        return descriptor;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks.
     */
    private static byte[] file2Byte(File file) throws IOException {
        FileInputStream is = new FileInputStream(file);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readSize;
        while ((readSize = is.read(buffer)) != -1) {
            os.write(buffer, 0, readSize);
        }
        byte[] data = os.toByteArray();
        is.close();
        os.close();
        return data;
    }
}
