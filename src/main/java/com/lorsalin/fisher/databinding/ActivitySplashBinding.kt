package com.lorsalin.fisher.databinding

import android.view.LayoutInflater
import android.view.View
import com.lorsalin.fisher.R

/**
 * Binds activity_splash, as the view binding plugin would.
 */
class ActivitySplashBinding private constructor(val root: View) {

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null, false))
    }
}
