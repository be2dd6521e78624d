/*
 * Exposes an image channel with two calls: one reports a file's pixel size and EXIF orientation
 * without decoding its pixels, and the other shrinks, optionally rotates and re-encodes an image.
 * For the second call, processingImage opens the source twice. The first pass reads its bounds to
 * derive a sample size, and the second decodes the reduced bitmap. The bitmap is then rotated
 * through a matrix if asked and written as JPEG to the destination. Sources may be plain file
 * paths or content URIs, and both opens use the same rule so both passes read the same data.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Log

import androidx.annotation.NonNull

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlin.math.max

class OctoImageChanelMethod(flutterView: FlutterView) : BaseChanelMethod(flutterView) {
    override fun getChannelId(): String {
        return "CIMB.octo.octo_image"
    }

    override fun buildMethodCalHandler() = object : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            // Method names other than these two get no reply at all, neither success nor
            // notImplemented.
            if (call.method == "getImageProperties") {
                getImageProperties(call, result)
            } else if (call.method == "processingImage") {
                // The reply is true once the file is written; an exception while reading, decoding
                // or writing propagates before success is sent.
                result.success(processingImage(call, result))
            }
        }
    }

    private fun processingImage(call: MethodCall, result: MethodChannel.Result): Boolean {
        val filePath = call.argument<String>("file") ?: ""
        // Without a destination the source path is reused, so the processed JPEG replaces the
        // original file.
        val destination = call.argument<String>("destination") ?: filePath
        val iRotationDegree = call.argument<Int>("rotation") ?: 0
        Log.i("TCV", "processingImage")
        // See generateBitmapFactoryOption for how the final dimensions follow from 1200.
        val bitmap = generatePhotoByPathWithMaxSize(filePath, 1200)
        Log.i("TCV", "gen image")
        val newBitMap = if (iRotationDegree != 0) {
            rotatePhoto(bitmap, iRotationDegree)
        } else bitmap
        //Compress to 90%
        val bos = ByteArrayOutputStream()
        // Encoding into memory first means the destination is only opened, and truncated, after
        // compression has finished, which matters when it is the source file itself.
        newBitMap.compress(Bitmap.CompressFormat.JPEG, 90, bos)
        val fos = FileOutputStream(destination)
        fos.use { bos.writeTo(it) }
        return true
    }

    private fun getImageProperties(call: MethodCall, result: MethodChannel.Result) {
        // The "file" argument is required; a missing one throws here instead of returning a
        // channel error.
        val path = call.argument<String>("file")!!
        val file = File(path)
        if (!file.exists()) {
            result.error("file does not exist", path, null)
            return
        }

        val options = BitmapFactory.Options()
        // Only the header is parsed, so outWidth and outHeight are filled without allocating
        // pixels; if the file cannot be decoded both stay -1.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val positionData = HashMap<String, Any>()
        positionData["width"] = options.outWidth
        positionData["height"] = options.outHeight
        // Stays 0 when the tag is absent or the EXIF read fails with IOException.
        var orientation = 0
        try {
            val exif = ExifInterface(path)
            orientation =
                exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    0
                )
        } catch (e: IOException) {
        }

        positionData["orientation"] = orientation
        result.success(positionData)
    }

    @Throws(FileNotFoundException::class)
    private fun generatePhotoByPathWithMaxSize(
        photoPath: String,
        maxSize: Int
    ): Bitmap {
        val inputStream = if (photoPath.contains("content://")) context.contentResolver.openInputStream(
            Uri.parse(photoPath)
        ) else FileInputStream(photoPath)

        if (inputStream == null) {
            throw FileNotFoundException()
        } else {
            // use closes the first stream once the bounds have been read.
            val option = inputStream.use { generateBitmapFactoryOption(maxSize, it) }

            // The first stream was consumed while reading the bounds, so decode from a fresh one
            val stream = if (photoPath.contains("content://")) context.contentResolver.openInputStream(
                Uri.parse(photoPath)
            ) else FileInputStream(photoPath)
            val bitmap = stream.use { BitmapFactory.decodeStream(it, null, option) }
            // decodeStream returns null for data it cannot decode, which is turned into an
            // IOException.
            if (bitmap == null) {
                throw IOException()
            } else {
                return bitmap
            }
        }
    }

    @NonNull
    private fun generateBitmapFactoryOption(
        maxSize: Int,
        inputStream: InputStream
    ): BitmapFactory.Options {
        val option = BitmapFactory.Options()
        // A non-positive maxSize skips the bounds pass and leaves inSampleSize at its default,
        // decoding at full size.
        if (maxSize > 0) {
            option.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, null, option)
            val inputWidth = option.outWidth
            val inputHeight = option.outHeight
            // Integer division takes the larger side's ratio: for 4000x3000 and 1200 that is
            // max(3, 2) = 3, which the decoder rounds down to the power of two 2, giving
            // 2000x1500. Images under 1200 on both sides give 0, which the decoder treats as 1.
            option.inSampleSize = max(
                inputWidth / maxSize,
                inputHeight / maxSize
            )
        }
        // Reset so the same options decode real pixels on the second pass.
        option.inJustDecodeBounds = false
        return option
    }

    private fun rotatePhoto(
        generatingPhotoBitmap: Bitmap,
        rotateDegree: Int
    ): Bitmap {
        val matrix = Matrix()
        // Positive degrees turn clockwise; 90 or 270 swaps width and height in the result.
        matrix.postRotate(rotateDegree.toFloat())
        // filter true smooths the rotated pixels; the source bitmap is not recycled here.
        return Bitmap.createBitmap(
            generatingPhotoBitmap,
            0,
            0,
            generatingPhotoBitmap.width,
            generatingPhotoBitmap.height,
            matrix,
            true
        )
    }
}
