/*
 * Declares factory methods returning the analytics, database, file, controller and model
 * implementations, plus two parameterless hooks named for before and after module creation.
 */
package com.talrerel.osmose.core.app.modules

import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.ModelApp

/**
 * Supplies the platform-specific module implementations used by the core.
 */
interface AppInterface {

    fun beforeModuleCreation()

    fun analyticsImpl(): AnalyticsApp

    fun databaseImpl(): DatabaseApp

    fun fileImpl(): FileApp

    fun controllerImpl(): ControllerApp

    fun modelImpl(): ModelApp

    fun afterModuleCreation()
}
