// Stand-in for com.lukelorusso.verticalseekbar.VerticalSeekBar (served only outside the registries
// here): a plain view that R.layout.booster can inflate.
package com.lukelorusso.verticalseekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class VerticalSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
