package com.talrerel.osmose.core.controller.common

import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart

/**
 * Builds a [TalrerelError] from a throwable: its level, the message shown to the user and the
 * objects the error is about (project, parts, furniture...), which go with it into the report.
 */
class ErrorBuilder private constructor(throwable: Throwable, level: Level) {

    enum class Level {
        /** Reported and shown. */
        ERROR,
        /** Reported, shown as a warning. */
        WARNING,
        /** A fault of the user's action: shown, not reported. */
        USER,
        /** Reported only: what the user was already shown (ErrorBuilder.log). */
        LOG,
    }

    class TalrerelError(val throwable: Throwable, val level: Level) {
        /** Text shown to the user; the throwable's own message until one is given. */
        var message: String? = throwable.message
        var autoRetry = false
        /** The error offers its action to the user (an app update, for a project too new to read). */
        var showAction = false
        /** The objects the error is about, in the order they were given. */
        val details: MutableList<Any> = ArrayList()

        /** Reports the error through the controller app (logged, not shown). */
        fun send() = ServiceLocator.controllerApp().logError(this)

        /** Shows the error to the user through the controller app (the screen in front); a logged one is only reported. */
        fun show() = if (level == Level.LOG) send() else ServiceLocator.controllerApp().showError(this)
    }

    val talrerelError = TalrerelError(throwable, level)

    @JvmField
    val error: TalrerelError = talrerelError

    /** The built error as handed to the controller app to run. */
    val action: TalrerelError
        get() = talrerelError

    /** The built error as posted to the controller. */
    val event: TalrerelError
        get() = talrerelError

    /** The text shown to the user: the given message, else the throwable's own text. */
    val message: String
        get() = talrerelError.message ?: talrerelError.throwable.toString()

    /** The usual handling of an error: it is retried on its own. */
    fun withDefaults(): ErrorBuilder {
        talrerelError.autoRetry = true
        return this
    }

    fun withMessage(message: String): ErrorBuilder {
        talrerelError.message = message
        return this
    }

    fun showPartsAction(): ErrorBuilder {
        talrerelError.showAction = true
        return this
    }

    /** The message shown when the throwable brings none. */
    fun withDefaultMessage(message: String): ErrorBuilder {
        if (talrerelError.message == null) talrerelError.message = message
        return this
    }

    fun with(detail: Any): ErrorBuilder {
        talrerelError.details.add(detail)
        return this
    }

    /** The error is shown without the objects it is about. */
    fun noDetail(): ErrorBuilder {
        talrerelError.details.clear()
        return this
    }

    fun withParts(parts: List<FurniturePart>): ErrorBuilder {
        talrerelError.details.addAll(parts)
        return this
    }

    fun build(): TalrerelError = talrerelError

    object Builder {
        @JvmStatic
        fun build(throwable: Throwable) = ErrorBuilder(throwable, Level.ERROR)

        @JvmStatic
        fun error(throwable: Throwable) = ErrorBuilder(throwable, Level.ERROR)

        @JvmStatic
        fun from(throwable: Throwable) = ErrorBuilder(throwable, Level.ERROR)

        @JvmStatic
        fun fromException(throwable: Throwable) = ErrorBuilder(throwable, Level.ERROR)

        @JvmStatic
        fun fromThrowable(throwable: Throwable) = ErrorBuilder(throwable, Level.ERROR)

        @JvmStatic
        fun of(throwable: Throwable) = ErrorBuilder(throwable, Level.ERROR)

        @JvmStatic
        fun userError(throwable: Throwable) = ErrorBuilder(throwable, Level.USER)
    }

    companion object {
        @JvmStatic
        fun build(throwable: Throwable) = Builder.build(throwable)

        @JvmStatic
        fun error(throwable: Throwable) = Builder.error(throwable)

        @JvmStatic
        fun from(throwable: Throwable) = Builder.from(throwable)

        @JvmStatic
        fun fromException(throwable: Throwable) = Builder.fromException(throwable)

        @JvmStatic
        fun fromThrowable(throwable: Throwable) = Builder.fromThrowable(throwable)

        @JvmStatic
        fun fromError(throwable: Throwable) = Builder.from(throwable)

        @JvmStatic
        fun forError(throwable: Throwable) = Builder.from(throwable)

        @JvmStatic
        fun of(throwable: Throwable) = Builder.of(throwable)

        @JvmStatic
        fun userError(throwable: Throwable) = Builder.userError(throwable)

        /** An error that is only reported (logged), e.g. one a callee has shown already. */
        @JvmStatic
        fun log(throwable: Throwable) = ErrorBuilder(throwable, Level.LOG)

        @JvmStatic
        fun warning(throwable: Throwable) = ErrorBuilder(throwable, Level.WARNING)

        /** An error met while showing a point of information. */
        @JvmStatic
        fun forPoi(throwable: Throwable) = ErrorBuilder(throwable, Level.WARNING)

        /** An error met while moving furniture in the scene. */
        @JvmStatic
        fun forTransformation(throwable: Throwable) = ErrorBuilder(throwable, Level.WARNING)

        /** Logs the parts about to be loaded, so a later failure can be traced to them. */
        @JvmStatic
        fun logParts(parts: List<FurniturePart>, targetState: Any?) {
            println("Loading ${parts.size} parts towards $targetState : ${parts.joinToString { it.id().toString() }}")
        }
    }
}
