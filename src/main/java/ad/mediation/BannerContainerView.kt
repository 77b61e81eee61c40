/*
 * A FrameLayout for banners that centers every child and, when the parent offers a positive
 * height, measures itself at exactly the offered width and height.
 */
package ad.mediation

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

class BannerContainerView(context: Activity) :
    FrameLayout(context) {

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        // The cast to FrameLayout's LayoutParams exposes gravity, so each added child is centered
        // whatever gravity it asked for.
        val layoutParams = super.generateLayoutParams(lp) as LayoutParams
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val displayWidth = MeasureSpec.getSize(widthMeasureSpec)
        val displayHeight = MeasureSpec.getSize(heightMeasureSpec)

        // With a known height, measure the container at exactly the given size
        if (displayHeight > 0) {
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.EXACTLY)
            )
        } else {
            // With zero height the incoming specs pass through unchanged, so FrameLayout sizes
            // itself from its children.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
