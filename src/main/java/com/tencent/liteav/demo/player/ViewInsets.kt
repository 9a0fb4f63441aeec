package com.tencent.liteav.demo.player

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Insets
import android.os.Build
import android.view.Surface
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsets.Type.navigationBars
import android.view.WindowInsets.Type.statusBars
import android.view.WindowManager

import androidx.core.view.ViewCompat

import kotlin.math.max

/**
 * Padding is the space taken by system bars and display cutouts. Inset is the space taken by the
 * on-screen keyboard.
 */
object ViewInsets {
    /**
     * All fields are pixel counts taken from WindowInsets and start at 0.
     */
    class ViewportMetrics {
        var viewPaddingTop = 0
        var viewPaddingRight = 0
        var viewPaddingBottom = 0
        var viewPaddingLeft = 0
        var viewInsetTop = 0
        var viewInsetRight = 0
        var viewInsetBottom = 0
        var viewInsetLeft = 0
    }

    // Determines which sides of the view padding to zero out when the
    // activity is in landscape, depending on the display rotation.
    private fun calculateShouldZeroSides(activity: Activity): ZeroSides {
        val context = activity.baseContext
        val orientation = context.resources.configuration.orientation
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation = windowManager.defaultDisplay.rotation
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isLandscape) {
            if (rotation == Surface.ROTATION_0) {
                return ZeroSides.BOTH
            } else if (rotation == Surface.ROTATION_90) {
                return ZeroSides.RIGHT
            } else if (rotation == Surface.ROTATION_180) {
                return ZeroSides.BOTH
            } else if (rotation == Surface.ROTATION_270) {
                return ZeroSides.LEFT
            }
        }
        // Portrait, or a rotation outside the four constants, zeroes no side.
        return ZeroSides.NONE
    }

    // When status bar is visible, it's always on top. The only other UI element
    // that might take space from one side of the screen is the navigation bar.
    // If it shows up, it's always either on the side or bottom, depending on
    // orientation. So take the insets set by it, and pass them as padding.
    fun applyWindowInsets(activity: Activity, insets: WindowInsets): ViewportMetrics {
        val metrics = ViewportMetrics()
        // Both flags come from the legacy system UI visibility bits on every SDK level, including
        // 30 and above.
        val statusBarHidden =
            ViewCompat.getWindowSystemUiVisibility(activity.window.decorView) and View.SYSTEM_UI_FLAG_FULLSCREEN != 0
        val navigationBarHidden =
            ViewCompat.getWindowSystemUiVisibility(activity.window.decorView) and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0
        if (Build.VERSION.SDK_INT >= 30) {
            // Only visible bars go into the mask, so with both bars hidden the mask holds no bar
            // types.
            var mask = 0
            val navigationBarVisible = !navigationBarHidden
            val statusBarVisible = !statusBarHidden
            if (navigationBarVisible) mask = mask or navigationBars()
            if (statusBarVisible) mask = mask or statusBars()
            val windowInsets =
                insets.getInsets(mask)
            metrics.viewPaddingTop = windowInsets.top
            metrics.viewPaddingRight = windowInsets.right
            metrics.viewPaddingBottom = windowInsets.bottom
            metrics.viewPaddingLeft = windowInsets.left
            // Keyboard height is read from the IME insets here, so no guessing is needed.
            val bottomInset = insets.getInsets(WindowInsets.Type.ime())
            metrics.viewInsetTop = bottomInset.top
            metrics.viewInsetRight = bottomInset.right
            metrics.viewInsetBottom = bottomInset.bottom
            metrics.viewInsetLeft = bottomInset.left
        } else {
            val shouldZeroSides =
                if (navigationBarHidden) calculateShouldZeroSides(activity) else ZeroSides.NONE
            metrics.viewPaddingTop = if (statusBarHidden) 0 else insets.systemWindowInsetTop
            metrics.viewPaddingRight =
                if (shouldZeroSides == ZeroSides.RIGHT || shouldZeroSides == ZeroSides.BOTH) 0 else insets.systemWindowInsetRight
            // A bottom inset that looks like a keyboard is left out of the padding and reported in
            // viewInsetBottom instead, so it is not counted twice.
            metrics.viewPaddingBottom =
                if (!navigationBarHidden && guessBottomKeyboardInset(activity, insets) == 0) insets.systemWindowInsetBottom else 0
            metrics.viewPaddingLeft =
                if (shouldZeroSides == ZeroSides.LEFT || shouldZeroSides == ZeroSides.BOTH) 0 else insets.systemWindowInsetLeft
            metrics.viewInsetTop = 0
            metrics.viewInsetRight = 0
            metrics.viewInsetBottom = guessBottomKeyboardInset(activity, insets)
            metrics.viewInsetLeft = 0
        }
        // A cutout can only raise a side. Each padding becomes the largest of bar padding,
        // waterfall edge and cutout safe inset. For example, top bar 24 and cutout 80 gives 80.
        if (Build.VERSION.SDK_INT >= 29) {
            val cutout = insets.displayCutout
            if (cutout != null) {
                // Waterfall insets exist only from SDK 30. Before that, Insets.NONE keeps them out
                // of the max.
                var waterfallInsets = Insets.NONE
                if (Build.VERSION.SDK_INT >= 30) {
                    waterfallInsets = cutout.waterfallInsets
                }
                metrics.viewPaddingTop = max(
                    max(metrics.viewPaddingTop, waterfallInsets.top),
                    cutout.safeInsetTop
                )
                metrics.viewPaddingRight = max(
                    max(metrics.viewPaddingRight, waterfallInsets.right),
                    cutout.safeInsetRight
                )
                metrics.viewPaddingBottom = max(
                    max(metrics.viewPaddingBottom, waterfallInsets.bottom),
                    cutout.safeInsetBottom
                )
                metrics.viewPaddingLeft = max(
                    max(metrics.viewPaddingLeft, waterfallInsets.left),
                    cutout.safeInsetLeft
                )
            }
        }
        return metrics
    }

    // Used on Android SDK prior to 11 to guess the bottom inset of the
    // on-screen keyboard. Uses the heuristic that when the keyboard is in the
    // docked state its height is at least 18% of the window. For the floating
    // state, it will lead to incorrect view insets.
    private fun guessBottomKeyboardInset(activity: Activity, insets: WindowInsets): Int {
        val screenHeight = activity.window.decorView.height
        // With a decor height of 2000 the threshold is 360, so 126 counts as a bar (0) and 800 as
        // a keyboard. Before layout the height is 0, so any bottom inset counts as a keyboard.
        return if (insets.systemWindowInsetBottom < screenHeight * 0.18) 0 else insets.systemWindowInsetBottom
    }

    /**
     * Enum to indicate which sides of the view insets to zero out.
     */
    private enum class ZeroSides {
        NONE, LEFT, RIGHT, BOTH
    }
}
