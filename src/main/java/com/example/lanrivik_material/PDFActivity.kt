/*
 * Shows a local PDF file in a PDFView, taking the file path from the "path" intent extra and
 * registering itself as the view's draw, load and page-change listener.
 */
package com.example.lanrivik_material

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnDrawListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener

import java.io.File

class PDFActivity : AppCompatActivity(), OnDrawListener, OnLoadCompleteListener, OnPageChangeListener {
    val paint: Paint = Paint()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)

        // The plugin fills this extra when it starts the activity; if the extra is absent,
        // File(path!!) throws and creation fails.
        var path = intent.getStringExtra("path")
        var pdfView: PDFView = this.findViewById(R.id.pdfView)
        pdfView.fromFile(File(path!!)).enableSwipe(true).fitEachPage(true).onDraw(this).onLoad(this).onPageChange(this).load()

    }

    override fun onLayerDrawn(canvas: Canvas?, pageWidth: Float, pageHeight: Float, displayedPage: Int) {
        // One Paint field is shared by every draw, so reset clears the previous call's settings
        // before style and color are set again.
        paint.reset()
        paint.style = Paint.Style.FILL
        paint.color = 0xFFFFFF // color is 0xAARRGGBB format
        Log.d("PDFActivity", "onLayerDrawn: w:$pageWidth,h:$pageHeight")
        // Fills a rectangle from the origin to the page size cut down to whole numbers, e.g. 595.7
        // by 842.3 gives Rect(0, 0, 595, 842).
        canvas?.drawRect(Rect(0, 0, pageWidth.toInt(), pageHeight.toInt()), paint)
    }

    override fun loadComplete(nbPages: Int) {
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
    }


}
