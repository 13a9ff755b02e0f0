package com.fenriren.verifiedicon.verifiedbadge.profile

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

class CircleTransform {

    /**
     * Returns a new bitmap of the picture cropped to a centred square and drawn as a circle,
     * transparent outside the circle.
     */
    fun transform(source: Bitmap): Bitmap {
        val size = Math.min(source.width, source.height)
        val squared = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val radius = size / 2f
        Canvas(bitmap).drawCircle(radius, radius, radius, paint)
        return bitmap
    }
}
