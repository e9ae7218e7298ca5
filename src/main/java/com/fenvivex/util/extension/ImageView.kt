/*
 * Loads a URL into this ImageView through Glide as a fit-centered bitmap.
 */
package com.fenvivex.util.extension

import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.loadImage(url: String) {
    Glide.with(context)
            .asBitmap()
            .load(url)
            .fitCenter()
            .into(this)
}
