/*
 * Draws a stroked rectangle over an activity's whole window around whichever view has focus.
 * setupFocusObserver adds one overlay drawable to the decor view's overlay, keeps its bounds equal
 * to the decor size on every layout, and registers it for focus changes. Each focus change stores
 * the new view's visible rectangle and redraws. Calling setup twice on one activity adds two
 * overlays.
 */
package burger.playvideo.puretubek.views

import android.app.Activity
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver

/** On a TV: a frame drawn over the window around the focused view, following focus changes. */
class FocusOverlayView : Drawable(), ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Stroke only, so the inside of the focused view stays visible.
     */
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = 0xFF2196F3.toInt()
    }
    private val frame = Rect()

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // getGlobalVisibleRect fills frame in decor coordinates, which match the overlay's. A
        // false result means no part of the view is on screen, so the frame is cleared and draw
        // skips it.
        if (newFocus == null || !newFocus.getGlobalVisibleRect(frame)) frame.setEmpty()
        // Asks the overlay host to redraw, which runs draw with the new frame.
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (!frame.isEmpty) canvas.drawRect(frame, paint)
    }

    /**
     * Alpha and colour filters are ignored, so the paint's own colour is always used.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {
        fun setupFocusObserver(activity: Activity) {
            val decor = activity.window.decorView
            val overlay = FocusOverlayView()
            decor.overlay.add(overlay)
            decor.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ -> overlay.setBounds(0, 0, view.width, view.height) }
            decor.viewTreeObserver.addOnGlobalFocusChangeListener(overlay)
        }
    }
}
