package com.talrerel.osmose.core.app.config

import com.talrerel.osmose.core.model.enums.api.ApiMode

/**
 * Which content server api the app reads its catalog from.
 */
class ApiConfiguration private constructor(private val apiMode: ApiMode) {

    companion object {
        /** The app talks to the Talrerel api, the download's own default. */
        private val instance = ApiConfiguration(ApiMode.TALREREL)

        @JvmStatic
        fun instance(): ApiConfiguration = instance

        @JvmStatic
        fun apiMode(configuration: ApiConfiguration): ApiMode = configuration.apiMode
    }
}
