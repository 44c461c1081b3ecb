package com.talrerel.osmose.core.configurator.messages

import com.talrerel.osmose.core.app.modules.ServiceLocator

/**
 * The messages of the configurator's scripts: each is printed with the scripts' prefix; the ones
 * meant for the user are also kept as the last one and shown on the screen in front.
 */
class MessageCenter private constructor() {
    /** The last message meant for the user, if any. */
    @Volatile
    var lastUserMessage: String? = null
        private set

    fun show(message: String, toUser: Boolean) {
        println("TalrerelScripts : $message")
        if (toUser) {
            lastUserMessage = message
            ServiceLocator.controllerApp().showMessage(message)
        }
    }

    /** The same as [show]; the scripts' logger is this center. */
    fun log(message: String, toUser: Boolean) = show(message, toUser)

    companion object {
        private val instance = MessageCenter()

        @JvmStatic
        fun instance(): MessageCenter = instance
    }
}
