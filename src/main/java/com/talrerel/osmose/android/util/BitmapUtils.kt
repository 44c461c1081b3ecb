package com.talrerel.osmose.android.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.badlogic.gdx.graphics.Pixmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {
    /**
     * Calculate a sample size to load a more optimized bitmap, depending on the required height/width.
     *
     * @param options   BitmapFactory.Options.
     * @param reqWidth  needed width.
     * @param reqHeight needed height.
     * @return in sample size factor.
     */
    @JvmStatic
    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int,
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        // The size stays 1 when the image already fits, so small images are never downscaled.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    @JvmStatic
    fun getRoundedCornerBitmap(
        bitmap: Bitmap,
        cornerRadius: Float,
    ): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Only this paint's alpha matters, since SRC_IN then keeps the source bitmap's colour
        // inside the rounded shape.
        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
        // Must be set after drawing the rounded rectangle, so the bitmap is drawn only where that
        // shape was painted.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * Write the pixmap to an image file at the specified location
     *
     * @param pixmap                 Pixmap source
     * @param folder                 Where the file will be written
     * @param fileName               Name of the file
     * @param flipY                  Write the rows from the last one up to the first one
     * @param includeTransparency    Keep the alpha channel and write a PNG instead of a JPEG
     * @return The File when it has been successfully written to the file system or null
     */
    @JvmStatic
    fun storePixmap(
        pixmap: Pixmap?,
        folder: File?,
        fileName: String?,
        flipY: Boolean,
        includeTransparency: Boolean,
    ): File? {
        if (pixmap == null || folder == null || fileName == null) {
            return null
        }
        var output: File? = null
        // Only four bytes per pixel in RGBA order are decoded below, so other formats are rejected
        // instead of producing wrong colours.
        if (pixmap.format != Pixmap.Format.RGBA8888) {
            throw IllegalArgumentException("Unsupported pixmap format : " + pixmap.format)
        }
        if (!folder.exists() && !folder.mkdirs()) {
            return null
        }
        output = File("$folder/$fileName")
        // A stale file is removed first so a failed write cannot leave the old image looking like
        // a success.
        if (output.exists() && !output.delete()) {
            throw IllegalStateException("File already exists and cannot be deleted ! " + output.absolutePath)
        }
        var ret = true
        try {
            val width = pixmap.width
            val height = pixmap.height
            val pixels = IntArray(width * height)

            // Row currently written, and the way to move to the next one:
            var row = if (flipY) height - 1 else 0
            // With flipY the first source row is stored last, e.g. height 3 writes rows 2, 1, 0.
            val direction = if (flipY) -1 else 1
            var offset = row * width
            var x = 0
            // Opaque unless the alpha channel is kept:
            var alpha = 0xFF000000.toInt()

            // Get byte array of all pixels:
            val source = pixmap.pixels
            // Reads from the start of the buffer whatever its current position, so a caller's
            // earlier reads do not shift the pixels.
            source.rewind()
            val buffer = ByteArray(source.remaining())
            source.get(buffer)
            var pos = 0
            // 4 bytes per pixel, in RGBA order:
            while (pos < buffer.size - 3) {
                // The mask drops the sign bits that a byte above 0x7F carries after widening to
                // Int.
                val red = (buffer[pos] shl 16) and 0xFF0000
                val green = (buffer[pos + 1] shl 8) and 0xFF00
                val blue = buffer[pos + 2].toInt() and 0xFF
                if (includeTransparency) {
                    // Without the mask, sign extension of a negative alpha byte would set the low
                    // bits and overwrite red, green and blue.
                    alpha = (buffer[pos + 3] shl 24) and 0xFFFFFF.inv()
                }

                // Save pixel:
                pixels[x + offset] = green or (red or alpha) or blue

                // Line is finished, jump to the next!
                if (++x == width) {
                    row += direction
                    offset = row * width
                    x = 0
                }
                pos += 4
            }
            val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            bitmap.compress(
                if (includeTransparency) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                96,
                FileOutputStream(output),
            )
            bitmap.recycle()
            // Success is judged by the file existing, not by the return value of compress.
            ret = output.exists()
        } catch (e: Exception) {
            e.printStackTrace()
            ret = false
        }
        return if (ret) output else null
    }

    @JvmStatic
    fun storeBitmap(
        bitmap: Bitmap?,
        output: File?,
    ): Boolean {
        if (bitmap == null || output == null) {
            return false
        }
        // Only one directory level is created, so a missing grandparent makes this return false.
        if (!output.parentFile.exists() && !output.parentFile.mkdir()) {
            return false
        }
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(output)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        var sucessResult = false
        try {
            sucessResult = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        } catch (e: Exception) {
            // error !
            e.printStackTrace()
        } finally {
            try {
                // The stream is closed whether or not compress threw, and a close failure does not
                // change the result.
                out!!.close()
            } catch (e2: IOException) {
                // error !
                e2.printStackTrace()
            }
        }
        return sucessResult
    }
}
