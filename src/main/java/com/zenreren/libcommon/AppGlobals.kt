/*
 * Holds the Application statically. init must run before getApplication, which otherwise throws
 * UninitializedPropertyAccessException from the lateinit field.
 */
package com.zenreren.libcommon

import android.app.Application

/**
 * 全局 Application
 */
class AppGlobals {

    companion object {
        private lateinit var sApplication: Application

        fun init(application: Application) {
            sApplication = application
        }

        fun getApplication(): Application {
            return sApplication
        }
    }
}
