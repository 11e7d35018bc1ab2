/*
 * Holds the error screen's views, each looked up by id once when the binding is built.
 */
package com.lorsalin.fisher.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorsalin.fisher.R

/**
 * Binds activity_error, as the view binding plugin would.
 */
class ActivityErrorBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val img: ImageView = root.findViewById(R.id.img)
    val text: TextView = root.findViewById(R.id.text)
    val retryBtn: Button = root.findViewById(R.id.retryBtn)

    companion object {
        // Passing no parent and false for attach leaves root detached until an activity sets it as
        // its content.
        fun inflate(inflater: LayoutInflater) =
            ActivityErrorBinding(inflater.inflate(R.layout.activity_error, null, false))
    }
}
