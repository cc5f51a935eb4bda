package com.calteto.syrifen_kernel.utils;

import androidx.lifecycle.DefaultLifecycleObserver;

/** Observes the process lifecycle (registered by the Application). */
public class AppLifecycleObserver implements DefaultLifecycleObserver {
}
