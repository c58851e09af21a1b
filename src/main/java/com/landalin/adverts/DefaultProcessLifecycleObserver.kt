package com.landalin.adverts

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

abstract class DefaultProcessLifecycleObserver : DefaultLifecycleObserver {

    /**
     * Called on every [onStart] of the observed lifecycle.
     */
    abstract fun onProcessStarted()

    /**
     * Declared final so that subclasses respond only through onProcessStarted and cannot skip it
     * by overriding onStart.
     */
    final override fun onStart(owner: LifecycleOwner) {
        onProcessStarted()
    }
}
