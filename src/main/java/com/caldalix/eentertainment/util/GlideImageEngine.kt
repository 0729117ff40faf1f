/*
 * loadImage starts one Glide request for each call, bound to the given context. The
 * RequestListener is attached only so that progressView hides once the request finishes, whether
 * it succeeds or fails.
 */
package com.caldalix.eentertainment.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.maning.imagebrowserlibrary.ImageEngine

/**
 * The image engine handed to the image browser: Glide loads the url, and the progress view hides
 * when the load ends either way.
 */
class GlideImageEngine : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView, progressView: View) {
        Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
            // Returning false in both callbacks lets Glide go on as usual and update imageView
            // itself.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                progressView.visibility = View.GONE
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progressView.visibility = View.GONE
                return false
            }
        }).into(imageView)
    }
}
