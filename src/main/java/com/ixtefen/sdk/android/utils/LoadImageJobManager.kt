/*
 * Keeps a process-wide map from running image jobs to the view id they load into, so a new load
 * can find and cancel the previous job for that view.
 */
package com.ixtefen.sdk.android.utils

import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import kotlinx.coroutines.Job

internal object LoadImageJobManager {

    private val jobs = mutableMapOf<Job, Int>()

    fun addJob(id: Int, job: Job) {
        jobs[job] = id
    }

    fun removeJob(job: Job) {
        jobs.remove(job)
    }

    /**
     * Linear scan; if several jobs share an id, the first entry found wins.
     */
    fun getJob(imageView: ImageView?): Job? = jobs.entries.firstOrNull {
        it.value == getJobId(imageView)
    }?.key

    fun getJobId(imageView: ImageView?): Int {
        if (imageView == null) return -1
        var id = imageView.id
        if (id == View.NO_ID) {
            id = ViewCompat.generateViewId()
            imageView.id = id
        }
        return id
    }
}
