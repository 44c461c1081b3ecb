package com.talrerel.osmose.core.data.loading

/** How much of the parts' data a data layer loads after reading them: ALL, their categories, photos and prices. */
enum class LoadingLevel {
    ALL
}
