/*
 * Builds an A4 PDF from image files for Flutter, one page per path, rotating landscape images and
 * scaling tall ones to fit. compressPdf writes the file and returns its path, or an empty string
 * when either argument is missing.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Paint
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import java.io.FileOutputStream
import java.io.OutputStream

class ImagesToPdfChanelMethod(flutterView: FlutterView) : BaseChanelMethod(flutterView) {

    override fun getChannelId(): String {
        return "CIMB.octo.imagesToPdf"
    }

    override fun buildMethodCalHandler(): MethodChannel.MethodCallHandler {
        return MethodChannel.MethodCallHandler { call, result ->
            if (call.method == "compressPdf") {
                val images = call.argument<List<String>>("images")
                val fileName = call.argument<String>("filePath")
                System.out.print(images)
                result.success(compressPdf(images, fileName))
            }

        }
    }

    private fun compressPdf(images: List<String>?, filePath: String?): String? {
        if (images != null && filePath != null) {
            // Opening the stream creates or truncates the file at filePath.
            val os: OutputStream = FileOutputStream(filePath)
            val attributes: PrintAttributes = PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setMinMargins(PrintAttributes.Margins(50, 50, 50, 50)).build()
            val document = PrintedPdfDocument(context, attributes)
            var paint: Paint = Paint()

            for (image in images) {
                val page = document.startPage(0)
                val bitmap: Bitmap = BitmapFactory.decodeFile(image)
                // Each bitmap is limited to the page height minus 100 and drawn 25 points from the
                // top-left corner.
                val normal: Bitmap = appendToPage(bitmap, document.pageHeight - 100);
                page.canvas.drawBitmap(normal, 25f, 25f, paint)

                document.finishPage(page)
            }
            // Pages are written only after the loop ends, then the document and stream are closed.
            document.writeTo(os)
            document.close()
            os.close()
            return filePath;
        } else {
            return "";
        }

    }

    // Rotates landscape images to portrait and scales them down to fit maxHeight.
    private fun appendToPage(bm: Bitmap, maxHeight: Int): Bitmap {
        var w: Int = bm.width
        var h: Int = bm.height;
        // Starts as a same-size copy, so an image that needs no rotation also yields a new bitmap.
        var normal : Bitmap = Bitmap.createScaledBitmap(bm, w, h, true)
        if (w > h) {
            val matrix = Matrix()
            matrix.postRotate(90f)
            // A 90-degree rotation swaps width and height, so both are read again.
            normal = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true)
            w = normal.width
            h = normal.height;
        }
        if (h > maxHeight) {
            // For example, on an 842-point A4 page maxHeight is 742, so a 1000x3000 image becomes
            // 247x742 and keeps its aspect ratio.
            normal = Bitmap.createScaledBitmap(normal, (maxHeight * ((w.toFloat()) / h)).toInt(), maxHeight, true)
        }

        return normal

    }
}
