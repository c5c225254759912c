/*
 * Loads a bitmap into one ImageView through ImageCacheManager on the main dispatcher, first
 * showing a shaped placeholder and then the shaped result. Each load cancels the job that
 * LoadImageJobManager holds for the same view id and launches a new coroutine. Attach-state
 * listeners tie that coroutine to the view's lifetime and cancel and unregister it on detach.
 * dispose clears the weak view reference and removes the job from the manager, so once it has run,
 * this instance no longer loads anything.
 */
package com.ixtefen.sdk.android.utils

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import com.ixtefen.sdk.android.exts.coroutineScope
import com.ixtefen.sdk.android.exts.toBitmap
import com.ixtefen.sdk.android.exts.toCircular
import com.ixtefen.sdk.android.exts.toRoundedCorner
import com.ixtefen.sdk.android.image.ImageCacheManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * @param imageView the imageView that you want to set the image into
 */
internal class LoadImageJob(
    imageView: ImageView
) {
    private val context = imageView.context
    private val coroutineScope = context.coroutineScope
    /**
     * Held weakly so a pending load does not keep the view alive; load returns early once the
     * reference is cleared or collected.
     */
    private val imageViewRef = WeakReference(imageView)
    val cacheManager = ImageCacheManager()

    /**
     * Uses the view's id, assigning a generated one if the view has none; a collected view yields
     * -1.
     */
    private fun getJobId(): Int = LoadImageJobManager.getJobId(imageViewRef.get())

    private fun getJob(): Job? = LoadImageJobManager.getJob(imageViewRef.get())

    fun load(
        imageTarget: ImageTarget
    ) {
        val imageView = imageViewRef.get() ?: return
        setPlaceHolder(imageView, imageTarget)
        val jobId = getJobId()
        val runningJob = getJob()
        // Cancelling and unregistering the earlier job for this view id keeps a slower previous
        // load from overwriting the new image.
        runningJob?.cancel()
        runningJob?.let { LoadImageJobManager.removeJob(it) }

        // Main.immediate skips the dispatch when already on the main thread, so a result that is
        // ready at once may be set before launch returns.
        val job = coroutineScope.launch(context = Dispatchers.Main.immediate) {
            // A null uri skips the cache, and because setImage ignores a null bitmap, the
            // placeholder stays.
            val bitmap = imageTarget.uri?.let { cacheManager.getOrPut(it) }
            setImage(imageView, imageTarget, bitmap)
            dispose(coroutineContext.job)
        }

        // If the view is attached now, a detach cancels the job; otherwise the job waits for the
        // first attach and only then installs the detach watcher.
        if (imageView.isAttachedToWindow) {
            if (imageView.isAttachedToWindow) {
                val detachListener = object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) = Unit
                    override fun onViewDetachedFromWindow(v: View) {
                        imageView.removeOnAttachStateChangeListener(this)
                        job.cancel()
                        dispose(job)
                    }
                }
                imageView.addOnAttachStateChangeListener(detachListener)
                // Removing the listener on completion keeps finished jobs from staying in the
                // view's listener list.
                job.invokeOnCompletion { imageView.removeOnAttachStateChangeListener(detachListener) }
            } else {
                job.cancel()
                dispose(job)
            }
        } else {
            imageView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    imageView.removeOnAttachStateChangeListener(this)

                    if (imageView.isAttachedToWindow) {
                        imageView.addOnAttachStateChangeListener(object :
                            View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) = Unit
                            override fun onViewDetachedFromWindow(v: View) {
                                imageView.removeOnAttachStateChangeListener(this)
                                job.cancel()
                                dispose(job)
                            }
                        })
                    } else {
                        job.cancel()
                        dispose(job)
                    }
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
        }

        // A job that already finished synchronously is not registered, so the map does not keep
        // it.
        if (job.isActive) LoadImageJobManager.addJob(jobId, job)
    }

    /**
     * Also clears the view reference, so later load calls on this instance return early.
     */
    internal fun dispose(job: Job) {
        imageViewRef.clear()
        LoadImageJobManager.removeJob(job)
    }

    /**
     * ColorDrawables are shaped directly, while other drawables are converted to a bitmap first,
     * and a failed conversion leaves no drawable. Circular takes precedence over cornerRadius, and
     * a radius of 0 or less leaves the drawable unshaped.
     */
    private fun setPlaceHolder(imageView: ImageView, target: ImageTarget) {
        imageView.setImageDrawable(target.placeHolder?.let {
            when (it) {
                is ColorDrawable ->
                    if (target.isCircular) it.toCircular() else if (target.cornerRadius > 0) it.toRoundedCorner(
                        target.cornerRadius
                    ) else it

                else -> when {
                    target.isCircular -> it.toBitmap()?.toCircular()
                    target.cornerRadius > 0 -> it.toBitmap()
                        ?.toRoundedCorner(target.cornerRadius)

                    else -> it
                }
            }
        })
    }

    /**
     * A null bitmap leaves the placeholder untouched; shaping uses the same precedence as
     * setPlaceHolder.
     */
    internal fun setImage(imageView: ImageView, target: ImageTarget, bitmap: Bitmap?) {
        bitmap
            ?.let {
                when {
                    target.isCircular -> imageView.setImageDrawable(it.toCircular())
                    target.cornerRadius > 0 -> imageView.setImageDrawable(it.toRoundedCorner(target.cornerRadius))
                    else -> imageView.setImageBitmap(it)
                }
            }
    }
}
