/*
 * Prepares camera frames for button matching in two stages that share static state. findButtonLogo
 * rotates and mirrors a frame, caps its width at 1080, then skews and stretches it. It keeps that
 * image in bitmapLS with the skew in skewOffset and returns a square cut from its top.
 * finaAllButton then uses the best-scoring detections to cut a strip around the logo from
 * bitmapLS, so it depends on an earlier findButtonLogo call. Other helpers raise contrast inside
 * detection boxes and, with a debug flag, upload intermediate images.
 */
package com.raldetro.lanrivik_card.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.raldetro.lanrivik_card.customview.LanrivikButtonTools;
import com.raldetro.lanrivik_card.env.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.task.vision.detector.Detection;

public class BitmapMeshTools {

    private static final String TAG = "BitmapMeshTools";
    /**
     * Stretched, skewed frame from the last findButtonLogo call; finaAllButton crops from it and
     * may replace it with a rotated copy.
     */
    private static Bitmap bitmapLS;
    /**
     * Horizontal skew in pixels, tan(50°) times the frame height, used by both stages.
     */
    private static float skewOffset;
    static OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * IS_DEBUG is false and nothing here sets it, so updateFile returns at once.
     */
    private static boolean IS_DEBUG = false ;

    private static final float BUTTON_WIDTH_MULTIPLE = 1.5f;
    private static final double ANGLE = 50d;
    /**
     * Fraction of the strip height taken by each of the two parts; at 0.6 the parts overlap by 0.2
     * of the height.
     */
    public static final float CUT_HEIGHT = 0.6f ;

    public synchronized static Bitmap findButtonLogo(Bitmap bitmap, Integer rotationDegrees) {

        // sideways is 1 for odd quarter turns, where width and height swap. For example, 270 / 90 = 3
        // and 3 % 2 = 1.
        int sideways = rotationDegrees / 90;
        sideways = (sideways % 2);
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        if (sideways > 0) {
            bitmapW = bitmap.getHeight();
            bitmapH = bitmap.getWidth();
        }

        Bitmap rotated = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
        Matrix rotateMatrix = ImageUtils.getTransformationMatrix(
                bitmap.getWidth(),
                bitmap.getHeight(),
                bitmapW,
                bitmapH,
                rotationDegrees,
                false);
        Canvas canvas = new Canvas(rotated);
        canvas.drawBitmap(bitmap, rotateMatrix, null);

        // fixBitmapFlipHorizontal recycles its input, so rotated is not drawn from after this.
        Bitmap flipped = fixBitmapFlipHorizontal(rotated);

        // Frames wider than 1080 are scaled to width 1080 with the same aspect ratio; for example,
        // 1440x1920 becomes 1080x1440.
        if (flipped.getWidth() > 1080) {
            float scaleHeight = flipped.getHeight() * (1080f / flipped.getWidth());
            Matrix matrix = new Matrix();
            float x = 1080f / flipped.getWidth();
            float y = scaleHeight / flipped.getHeight();
            matrix.postScale(x, y);
            flipped = Bitmap.createBitmap(flipped, 0, 0, flipped.getWidth(), flipped.getHeight(), matrix, true);
        }

        // horizontal offset of a 50 degree skew over the full height
        double radians = Math.tan(Math.PI * ANGLE / 180);
        // tan(50°) is about 1.19, so a frame 1440 high gives a skewOffset of about 1716.
        skewOffset = (float) radians * flipped.getHeight();
        Matrix matrix = new Matrix();

        float[] src = new float[]{
                0, 0,
                flipped.getWidth(), 0,
                flipped.getWidth(), flipped.getHeight(),
                0, flipped.getHeight()};

        // The top corners stay put while the bottom corners move out by skewOffset on each side,
        // forming a trapezoid whose bottom is 2 × skewOffset wider.
        float[] dst = new float[]{
                0, 0,
                flipped.getWidth(), 0,
                flipped.getWidth() + skewOffset, flipped.getHeight(),
                0 - skewOffset, flipped.getHeight()};
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        // createBitmap sizes the output to the mapped bounds, so a width of 1080 becomes about
        // 1080 + 2 × 1716 = 4512 and the height is unchanged.
        Bitmap skewed = Bitmap.createBitmap(
                flipped, 0, 0, flipped.getWidth(), flipped.getHeight(),
                matrix, true);


        int targetW = skewed.getWidth();
        int targetH = skewed.getHeight();
        // Rescales the height so the skewed bitmap keeps the flipped bitmap's aspect ratio at its new, wider width.
        float addH = ((float) targetW / flipped.getWidth()) * flipped.getHeight();
        Matrix stretchMatrix = new Matrix();
        // Continuing the example, addH is 4512 / 1080 × 1440 ≈ 6016, so the height scale is about
        // 4.18.
        stretchMatrix.postScale(1f, addH / targetH);
        bitmapLS = Bitmap.createBitmap(skewed, 0, 0, targetW, targetH, stretchMatrix, true);
        // Removing both skew margins leaves about the pre-skew width, 1080 here, and the square
        // taken from x = skewOffset, y = 0 is 1080 × 1080.
        int w = (int) (bitmapLS.getWidth() - skewOffset * 2);
        Bitmap result = Bitmap.createBitmap(bitmapLS, (int) skewOffset, 0, w, w, null, true);

        // rotated was already recycled inside fixBitmapFlipHorizontal; bitmapLS is left alive for
        // finaAllButton.
        skewed.recycle();
        rotated.recycle();
        flipped.recycle();

        updateFile(result);

        return result;
    }

    public synchronized static Bitmap finaAllButton(final List<Detection> detectList) {
        Detection logo = LanrivikButtonTools.findFirstLogoButton(detectList);
        if (logo == null) {
            return null ;
        }
        List<Detection> butonList = new ArrayList<>();
        detectList.forEach(detection -> {
            if (detection.getBoundingBox().left <= logo.getBoundingBox().right && detection.getBoundingBox().right >= logo.getBoundingBox().left) {
                butonList.add(detection);
            }
        });

        // Sorts the caller's list in place by top; the float difference is cast to int, so tops
        // less than one pixel apart compare as equal.
        detectList.sort((o1, o2) -> (int) (o1.getBoundingBox().top - o2.getBoundingBox().top));
        AtomicReference<Detection> logoButton = new AtomicReference<>();
        AtomicReference<Float> logoScore = new AtomicReference<>(0f);
        AtomicReference<Detection> likeButton = new AtomicReference<>();
        AtomicReference<Float> likeScore = new AtomicReference<>(0f);
        // Across all categories, the highest "LLL\r" score picks logoButton and the highest score
        // of any other label picks likeButton; on a tie the detection nearer the top is kept.
        detectList.forEach(detection -> {
            List<Category> categories = detection.getCategories();
            categories.forEach(category -> {
                if (category.getLabel().equals("LLL\r")) {
                    if (logoScore.get() < category.getScore()) {
                        logoButton.set(detection);
                        logoScore.set(category.getScore());
                    }
                }
                if (!category.getLabel().equals("LLL\r")) {
                    if (likeScore.get() < category.getScore()) {
                        likeButton.set(detection);
                        likeScore.set(category.getScore());
                    }
                }
            });
        });

        if (logoButton.get() == null) return null ;
        if (likeButton.get() == null) return null ;

        double dy = 0;
        // The image is turned only when the logo lies right of the other button, with the angle
        // measured from vertical; for example, 30 px across and 300 px down gives atan2(30, 300) ≈
        // 5.7°.
        if (logoButton.get().getBoundingBox().left > likeButton.get().getBoundingBox().left) {
            dy = Math.abs(logoButton.get().getBoundingBox().top - likeButton.get().getBoundingBox().top);
            float angle = (float) Math.toDegrees(Math.atan2(Math.abs(logoButton.get().getBoundingBox().left - likeButton.get().getBoundingBox().left), dy));
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(-angle);

            // The crop's top then moves down by skewOffset × sin(angle), about 1716 × 0.0995 ≈ 171
            // in that example, instead of by the difference in tops.
            double anti = skewOffset * Math.sin(angle * Math.PI / 180);
            if (anti < 0) {
                anti = 0;
            }
            // Rotating by -angle yields a larger copy, which replaces bitmapLS for the crops
            // below.
            bitmapLS = Bitmap.createBitmap(bitmapLS, 0, 0, bitmapLS.getWidth(), bitmapLS.getHeight(), rotateMatrix, true);

            dy = anti;
        }

        float newW = bitmapLS.getWidth() - skewOffset * 2;
        double like2likeBottomDistance = StrictMath.sqrt(Math.pow((likeButton.get().getBoundingBox().height()), 2) + Math.pow((likeButton.get().getBoundingBox().width()), 2));
        // The height covers the logo box plus 12 diagonals of the other box; a 40 × 30 box has a
        // diagonal of 50, which adds 600 px.
        float newHeight = logoButton.get().getBoundingBox().height() + (float) (like2likeBottomDistance * 12);
        Log.e(TAG, "newHeight--->>>" + newHeight);
        // Starting at x = skewOffset matches the origin of the square findButtonLogo returned;
        // createBitmap throws IllegalArgumentException if this region runs past the edges of
        // bitmapLS.
        Bitmap bitmap = Bitmap.createBitmap(bitmapLS, (int) skewOffset, (int) (logoButton.get().getBoundingBox().top + dy), (int) newW, (int) newHeight, null, true);
        int stripWidth = (int) (logoButton.get().getBoundingBox().width() * BUTTON_WIDTH_MULTIPLE);
        // The strip is 1.5 logo widths wide and starts 0.5 / 1.2 logo widths left of the logo; a
        // 120 px logo gives a width of 180 and a shift of 50.
        float stripShift = ((logoButton.get().getBoundingBox().width() * BUTTON_WIDTH_MULTIPLE) - logoButton.get().getBoundingBox().width()) / 1.2f;
        int x = (int) (logoButton.get().getBoundingBox().left - stripShift);
        // The start is pulled left to keep the strip inside the right edge, then clamped at 0, and
        // the width is capped at the bitmap width.
        if ((x + stripWidth) > bitmap.getWidth()) {
            x = bitmap.getWidth() - stripWidth;
        }
        Bitmap strip = Bitmap.createBitmap(bitmap, x < 0 ? 0 : x, 0, stripWidth > bitmap.getWidth() ? bitmap.getWidth() : stripWidth, bitmap.getHeight(), null, true);
        Bitmap topBitmap = Bitmap.createBitmap(strip, 0, 0, strip.getWidth(), (int) (strip.getHeight() * CUT_HEIGHT), null, true);
        // The lower part starts at 40% of the height, so a 180 × 1000 strip yields rows 0–600 and
        // 400–1000, which share the middle 200 rows.
        Bitmap bottomBitmap = Bitmap.createBitmap(strip, 0, (int) (strip.getHeight() * (1 - CUT_HEIGHT)), strip.getWidth(), (int) (strip.getHeight() * CUT_HEIGHT), null, true);
        int dstWidth = topBitmap.getWidth() * 2;
        // The parts sit side by side on a canvas at least as high as it is wide, so short parts
        // leave transparent space below.
        int dstHeight = Math.max(dstWidth, topBitmap.getHeight());
        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawBitmap(topBitmap, 0, 0, null);
        canvas.drawBitmap(bottomBitmap, topBitmap.getWidth(), 0, null);
        Bitmap originalBitmap = Bitmap.createBitmap(dstBitmap, 0, 0, dstBitmap.getWidth(), dstBitmap.getHeight(), null, true);

        // bitmap2GrayBitmapV0 recycles originalBitmap, so the upload thread may find it recycled
        // and skip it.
        updateFile(originalBitmap);
        bitmap.recycle();
        strip.recycle();
        topBitmap.recycle();
        bottomBitmap.recycle();
        dstBitmap.recycle();
        return bitmap2GrayBitmapV0(originalBitmap);
    }

    /**
     * Draws src through a zero-saturation color matrix into a new ARGB_8888 bitmap and recycles
     * src, so callers must not use the input afterwards.
     */
    public static Bitmap bitmap2GrayBitmapV0(Bitmap src) {
        Bitmap grayBitmap = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayBitmap);
        Paint grayPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        grayPaint.setColorFilter(colorMatrixColorFilter);
        canvas.drawBitmap(src, 0, 0, grayPaint);
        src.recycle();
        return grayBitmap;
    }


    /**
     * Writes contrast-boosted pixels into each detection box of the input, which is changed in
     * place and returned; pixels outside every box keep their values, and the input must be
     * mutable so the Canvas can draw on it.
     */
    public static Bitmap convertNonWhitePixelsToBlackByButton(final List<Detection> detectionList, final Bitmap bitmap){
        Bitmap contrasted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cm = new ColorMatrix();
        // strong contrast boost on RGB, alpha unchanged
        cm.set(new float[]{
                2.4285715f, 0.0f, 0.0f, 0.0f, -364.2857f,
                0.0f, 2.4285715f, 0.0f, 0.0f, -364.2857f,
                0.0f, 0.0f, 2.4285715f, 0.0f, -364.2857f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
        });
        // Each color channel becomes 2.4285715 × v − 364.2857, clamped to 0–255: values of 150 and
        // below go to 0, 200 becomes about 121 and 255 stays 255.
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        Canvas contrastCanvas = new Canvas(contrasted);
        contrastCanvas.drawBitmap(bitmap, 0, 0, paint);

        Canvas canvas = new Canvas(bitmap);
        detectionList.forEach(detection -> {
            RectF rectF = detection.getBoundingBox();
            // Origin is clamped to 0, width to the right edge and height to the bottom edge. A box
            // left with no whole pixel of width or height is skipped.
            float x = rectF.left >= 0 ? rectF.left : 0;
            float y = rectF.top >= 0 ? rectF.top : 0;
            float w = rectF.width() >= 0 ? rectF.width() : 0;
            float h = rectF.height() >= 0 ? rectF.height() : 0;

            if ((x + w) > contrasted.getWidth()) {
                w = contrasted.getWidth() - x;
            }
            if ((y + h) > contrasted.getHeight()) {
                h = contrasted.getHeight() - y;
            }
            if ((int) w <= 0 || (int) h <= 0) {
                return;
            }
            Bitmap box = Bitmap.createBitmap(contrasted, (int) (x), (int) (y), (int) w, (int) (h));
            canvas.drawBitmap(box, rectF.left, rectF.top, null);
            box.recycle();
        });
        contrasted.recycle();

        return bitmap ;
    }

    /**
     * Mirrors left to right; createBitmap shifts the result back to non-negative coordinates, and
     * the input is recycled, so callers must not use it again.
     */
    private static Bitmap fixBitmapFlipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        bitmap.recycle();
        return flipped;
    }

    /**
     * With the debug flag set, a new thread sends a PNG of the bitmap as the multipart part
     * "file", named from the device maker, brand, model and current time; failed uploads are
     * ignored.
     */
    public static void updateFile(Bitmap bitmap){

        if(!IS_DEBUG){
            return;
        }

        new Thread(() ->{
            if(bitmap.isRecycled()){
                return;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            RequestBody upFileBody = RequestBody.create(bos.toByteArray(), MediaType.parse("application/octet-stream"));
            String fileName = (Build.MANUFACTURER + "_" + Build.BRAND + "_" + Build.MODEL + "_" + System.currentTimeMillis() + ".png").replace(" ", "");
            MultipartBody requestBody = new MultipartBody.Builder()
                    .addFormDataPart("file" , fileName , upFileBody)
                    .build();
            Request request = new Request.Builder()
                    .url("http://203.0.113.10:9096/app-game/test/upload")
                    .post(requestBody)
                    .build();
            okHttpClient.newCall(request)
                    .enqueue(new Callback() {
                        @Override public void onFailure(Call call, IOException e) {

                        }

                        @Override public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()){
                                Log.i("TAG" , "Get异步请求"  + response.body().string());
                            }
                        }
                    });
        }).start();
    }

}
