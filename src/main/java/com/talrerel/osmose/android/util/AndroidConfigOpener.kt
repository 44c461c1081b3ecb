package com.talrerel.osmose.android.util

import android.content.Context
import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.tools.interfaces.Action0
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.functions.Consumer

object AndroidConfigOpener {
    @JvmStatic
    fun displayConfig(
        context: Context,
        subscriptions: SubscriptionHelper,
        configuration: Configuration,
        loadMode: ProjectState.LoadMode,
        onError: (ErrorBuilder.TalrerelError) -> Unit,
        onTerminate: (() -> Unit)? = null,
    ) {
        // Adapts Kotlin lambdas to the core opener: an absent terminate action becomes an absent
        // Optional, and every failure is converted to an TalrerelError using the given context
        // before reaching onError.
        ConfiguratorOpener.displayConfig(
            subscriptions,
            configuration,
            loadMode,
            Optional.fromNullable(onTerminate?.let { terminateAction -> Action0 { terminateAction() } }),
            Consumer<Throwable> { throwable -> onError(ErrorConverter.toTalrerelError(throwable, context)) },
        )
    }
}
