/*
 * Wraps the main layout, whose root view is the WebView itself. The cast in inflate fails at
 * inflation if that layout's root is anything else.
 */
package com.lorsalin.fisher.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import com.lorsalin.fisher.R

/**
 * Binds activity_main, as the view binding plugin would.
 */
class ActivityMainBinding private constructor(val root: WebView) {
    val webView: WebView = root

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(
            inflater.inflate(R.layout.activity_main, null, false) as WebView
        )
    }
}
