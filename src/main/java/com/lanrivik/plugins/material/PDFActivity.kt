/*
 * Shows a PDF read from the file path in the "path" extra, with a titled action bar whose up
 * button closes the screen. The activity registers itself as PDFView's draw, load and page-change
 * listener. Only the draw callback does any work: it paints a filled rectangle on each drawn page
 * layer.
 */
package com.lanrivik.plugins.material

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnDrawListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.lanrivik.plugins.R
import java.io.File

class PDFActivity: AppCompatActivity(), OnDrawListener, OnLoadCompleteListener,
    OnPageChangeListener {
    val paint = Paint()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)
        val path = intent.getStringExtra("path")
        supportActionBar?.run {
            title = "教辅资料"
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        findViewById<PDFView>(R.id.pdfView).run {
            // If the "path" extra is missing, path!! throws here during onCreate.
            fromFile(File(path!!))
                .enableSwipe(true) // allows to block changing pages using swipe
                .fitEachPage(true)
                .onDraw(this@PDFActivity)
                .onLoad(this@PDFActivity)
                .onPageChange(this@PDFActivity)
                .load()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up button enabled in onCreate.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onLayerDrawn(canvas: Canvas?, pageWidth: Float, pageHeight: Float, displayedPage: Int) {
        // Every page draw shares this one Paint field, so it is reset before its style and colour
        // are set again.
        paint.reset()
        paint.style = Paint.Style.FILL
        paint.color = 0xFFFFFF
        Log.d("PDFActivity", "onLayerDrawn: w:$pageWidth,h:$pageHeight")
        // The rectangle runs from the layer origin to the page's width and height, truncated to
        // whole pixels.
        canvas?.drawRect(Rect(0,0,pageWidth.toInt(),pageHeight.toInt()), paint)
    }

    override fun loadComplete(nbPages: Int) {
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
    }
}
