/*
 * Wraps ad content in an inner frame so that content can be moved into another container and back.
 * Children added from outside land in the inner frame, while attachToContainer, takeInnerView,
 * removeAllViews and removeView rearrange which frame is the direct child. Two seconds after each
 * attach the view marks itself selected. WRAP_CONTENT sizes are logged as errors but still
 * applied.
 */
package com.velvovik.internal.impl

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.velvovik.internal.AdErrors
import com.velvovik.sdk.base.Threads

@SuppressLint("ViewConstructor")
@Suppress("CanBeParameter")
abstract class NativeViewContainer(
    context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int
) : FrameLayout(context, null, 0) {

    // Holds the content views; it is the only direct child until attached to a container
    private val innerFrame =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The given attributes and styles apply only to this inner frame; the outer layout is
            // built with none.
            FrameLayout(context, attrs, defStyle, defStyleRes)
        } else FrameLayout(context, attrs, defStyle)

    init {
        super.addView(innerFrame)
    }

    private fun selectView(view: NativeViewContainer) {
        view.isSelected = true
    }

    // Views added after the inner frame are routed into it
    final override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // An empty outer frame, as left by takeInnerView, takes the child directly, so that child
        // becomes the direct child instead of being routed into the inner frame.
        if (super.getChildCount() == 0 || innerFrame == child) {
            super.addView(child, index, params)
        } else {
            innerFrame.addView(child, index, params)
        }
    }

    fun attachToContainer(container: ViewGroup) {
        AdErrors.removeFromParent(container)
        container.addView(takeInnerView(), -1, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        super.addView(container, -1, generateDefaultLayoutParams())
    }

    fun takeInnerView(): ViewGroup {
        setOnClickListener(null)
        super.removeAllViews()
        AdErrors.removeFromParent(innerFrame)
        return innerFrame
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Threads.postOnMainDelayed(2000) {
            selectView(this)
        }
    }

    final override fun removeAllViews() {
        setOnClickListener(null)
        innerFrame.removeAllViews()
        // If the inner frame was moved into a container, that container is dropped and the inner
        // frame is put back as the only direct child, restoring the original layout.
        if (indexOfChild(innerFrame) < 0) {
            super.removeAllViews()
            AdErrors.removeFromParent(innerFrame)
            addView(innerFrame,
                -1,
                generateDefaultLayoutParams())
        }
    }

    final override fun removeView(view: View) {
        if (innerFrame != view) {
            innerFrame.removeView(view)
        } else (view.parent as? ViewGroup)?.let {
            if (it == this) {
                super.removeView(view)
            } else {
                it.removeView(view)
                super.removeView(it)
            }
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        if (params != null && 
            (params.height == WRAP_CONTENT || params.width == WRAP_CONTENT)) {
            val error = Error()
            Log.e("CAS.AI", "Native View does not support" +
                " LayoutParams.WRAP_CONTENT size.: " + error.javaClass.name, error)
        }
        super.setLayoutParams(params)
    }
}
