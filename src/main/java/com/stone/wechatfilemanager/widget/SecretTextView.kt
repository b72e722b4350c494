/*
 * Shows its text fading in, or out, one character at a time in random order. Each time the text is
 * set, rebuildSpans wraps every character in its own AlphaSpan and gives it a random start offset.
 * The animator then sweeps a progress value from 0 to 2, and updateColors gives each span the
 * current text color with an alpha of progress plus that offset, clamped. startAnimation selects
 * the forward direction, so the characters appear; with forward false the sweep runs from 2 down
 * to 0. The updating flag stops the setText call inside updateColors from rebuilding the spans it
 * is painting.
 */
package com.stone.wechatfilemanager.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import android.util.AttributeSet
import android.widget.TextView

class SecretTextView : AppCompatTextView {

    // animator for setting char alpha values
    private var animator: ValueAnimator? = null
    // duration of animation
    private var duration = 2500

    // true means char value increasing, false decreasing
    private var forward = false
    // maintain current creating plain text
    private var originalText: String? = null
    // spans for single char
    private var spannable: SpannableString? = null
    /**
     * One span per character, index-aligned with originalText and charAlphas.
     */
    private var charSpans: Array<AlphaSpan?>? = null
    // we'll apply alpha to text colors for spans
    private var charAlphas: DoubleArray? = null

    // is currently refreshing colors?
    private var updating: Boolean = false

    init {
        initAnimator()
    }

    private fun updateColors(progress: Double) {
        updating = true
        val bColor = currentTextColor

        for (i in originalText!!.indices) {
            if (charSpans!![i] == null) continue
            // For example, an offset of -0.4 at progress 0.9 gives 0.5, which becomes alpha 127.
            val alpha = toAlphaValue(progress + charAlphas!![i])
            charSpans!![i]!!.setColor(Color.argb(alpha, Color.red(bColor), Color.green(bColor), Color.blue(bColor)))
        }

        // This call re-enters the setText override, but updating is true, so rebuildSpans returns
        // without doing anything.
        setText(spannable)
        updating = false
    }

    /**
     * init alphas values for specified count chars
     */
    private fun initAlphas(length: Int) {
        // Each offset lies in [-1, 0), so at progress 0 every character is hidden and by progress
        // 2 every one is fully opaque; an offset of -0.4 starts to show at progress 0.4 and is
        // fully opaque at 1.4.
        charAlphas = DoubleArray(length)

        for (i in charAlphas!!.indices) {
            charAlphas!![i] = Math.random() - 1
        }
    }

    /**
     * make value to final alpha value
     */
    private fun toAlphaValue(value: Double): Int {
        // Clamps to [0, 1], then scales and truncates, so 0.5 becomes 127 and 1.3 becomes 255.
        return (255 * Math.min(Math.max(value, 0.0), 1.0)).toInt()
    }

    private fun initAnimator() {
        forward = false
        animator = ValueAnimator.ofFloat(0f, 2f)
        animator!!.addUpdateListener { animation ->
            var value = animation.animatedValue as Float
            // Backward mode mirrors the sweep, turning 0.5 into 1.5, so the characters fade out.
            if (!forward) value = 2f - value
            updateColors(value.toDouble())
        }

        animator!!.setDuration(duration.toLong())
    }

    inner class AlphaSpan : CharacterStyle(), UpdateAppearance {
        private var color: Int = 0

        fun setColor(color: Int) {
            this.color = color
        }

        /**
         * Replaces the paint color for this span's single character with the ARGB value set by
         * updateColors.
         */
        override fun updateDrawState(tp: TextPaint) {
            tp.color = color
        }
    }

    /**
     * when original text updated, we need to split single chars
     */
    private fun rebuildSpans() {
        // Rebuilds only for text set from outside; the spannable that updateColors sets is
        // skipped.
        if (!updating) {
            originalText = getText().toString()

            spannable = SpannableString(originalText)
            charSpans = arrayOfNulls(originalText!!.length)
            for (i in originalText!!.indices) {
                val cs = AlphaSpan()
                spannable!!.setSpan(cs, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                charSpans!![i] = cs
            }
            initAlphas(originalText!!.length)

            // Paints the new text at the end state of the current direction: fully opaque (2.0)
            // when forward, hidden (0.0) otherwise.
            updateColors(if (forward) 2.0 else 0.0)
        }
    }

    /**
     * Runs the sweep from 0 in the forward direction, so the characters fade in from hidden.
     */
    fun startAnimation() {
        forward = true
        animator!!.start()
    }

    fun setDuration(duration: Int) {
        this.duration = duration
        // The animator keeps its own copy of the duration, so it is updated here too.
        animator!!.setDuration(duration.toLong())
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        super.setText(text, type)
        rebuildSpans()
    }

    /**
     * super.setText routes through the two-argument override, so the spans are built there and
     * then built again here with new random offsets.
     */
    fun setText(text: String) {
        super.setText(text)
        rebuildSpans()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : super(context, attrs, defStyleAttr)
}
