/*
 * Checks that darkening inside detection boxes clips boxes that run past the bitmap. One box
 * crosses the right edge of the 100×100 image and one lies wholly below it, and neither may throw.
 */
package com.raldetro.lanrivik_card.tools

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.tensorflow.lite.support.label.Category
import org.tensorflow.lite.task.vision.detector.Detection

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapMeshToolsTest {
    @Test
    fun buttonsPastTheEdgesAreDarkenedWithinTheImage() {
        val grey = Color.rgb(100, 100, 100)
        val image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(grey) }
        val boxes = listOf(RectF(80f, 10f, 130f, 40f), RectF(10f, 100f, 40f, 120f)).map { Detection.create(it, listOf(Category("bbb", 0.9f))) }
        BitmapMeshTools.convertNonWhitePixelsToBlackByButton(boxes, image)
        // (90, 20) lies in the in-image part of the first box, so it turns black, while (50, 50),
        // outside both boxes, keeps its grey.
        assertEquals(Color.BLACK, image.getPixel(90, 20))
        assertEquals(grey, image.getPixel(50, 50))
    }
}
