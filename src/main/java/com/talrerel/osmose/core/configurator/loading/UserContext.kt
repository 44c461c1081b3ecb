/*
 * Derives the user's interaction state from AR tracking input, viewfinder input and the loaded
 * project, and stores it with a tutorial state on the session's ConfiguratorState. Input methods
 * write the raw value to that state, then updateARState maps the inputs to one UserContextState.
 * Every public method does nothing while the controller app is not ready. The tutorial moves from
 * WAITING_FOR_FIRST_LOAD to FIRST_LOAD_FINISHED or IDLE in onStart, and from FIRST_LOAD_FINISHED
 * to IDLE in onFurnitureLoaded.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.callbacks.TrackingStates.TrackingPhase
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.utils.TaskHandler
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

object UserContext {

  /** Current interaction context of the user. */
  enum class UserContextState {
    IDLE,
    AR_TRACKING_NEEDS_CLICK,
    AR_TRACKING_WITH_FURNITURE,
    AR_NEEDS_FURNIURE,
    AR_INITIALIZING,
    AR_SEARCHING,
    WHITE_PAGE_EDITION_STEP1,
    WHITE_PAGE_EDITION_STEP2,
    WHITE_PAGE_CAMERA
  }

  /** Context related to tutorial. */
  enum class UserTutorialState {
    IDLE,
    FIRST_LOAD_FINISHED,
    WAITING_FOR_FIRST_LOAD
  }

  @JvmField val taskHandler = TaskHandler()

  /**
   * Looked up from ServiceLocator on each access, so it follows the current session rather than a
   * cached one.
   */
  @JvmStatic
  val configuratorState: ConfiguratorState
    get() = ServiceLocator.controllerApp().session()

  /**
   * Does nothing unless the current mode uses the camera; with enableMultimeuble set, having no
   * furniture takes priority over the tracking phase.
   */
  private fun updateARState(forceNotify: Boolean) {
    if (configuratorState.mode.useCamera()) {
      if (!hasFurniture() && DataLayer.configuration().settings().enableMultimeuble) {
        changeUserContext(UserContextState.AR_NEEDS_FURNIURE, forceNotify)
        return
      }

      when (configuratorState.trackingPhase) {
        TrackingPhase.INITIALIZING -> changeUserContext(UserContextState.AR_INITIALIZING, forceNotify)
        TrackingPhase.SEARCHING -> changeUserContext(UserContextState.AR_SEARCHING, forceNotify)
        // Tracking counts as having furniture when the viewfinder state equals 2 or
        // needsVuforiaData is set; any other viewfinder value gives AR_TRACKING_NEEDS_CLICK.
        TrackingPhase.TRACKING ->
          if (configuratorState.getViewFinderState().toInt() == 2 || ModelConfiguration.needsVuforiaData) {
            changeUserContext(UserContextState.AR_TRACKING_WITH_FURNITURE, forceNotify)
          } else {
            changeUserContext(UserContextState.AR_TRACKING_NEEDS_CLICK, forceNotify)
          }
        else -> {
          // Any other phase leaves the context unchanged and reports an error through the
          // controller app.
          ServiceLocator.controllerApp()
              .showError(
                  ErrorBuilder.Builder.build(IllegalStateException("Unknown AR state received"))
                      .error)
        }
      }
    }
  }

  @JvmStatic
  fun onStart() {
    // Needs a ready app and at least one configuration of any kind; otherwise neither AR nor
    // tutorial state changes.
    if (!ServiceLocator.controllerApp().isReady || configuratorState.project.allConfigurations().isEmpty()) {
      return
    }
    updateARState(false)
    if (configuratorState.tutorialState === UserTutorialState.WAITING_FOR_FIRST_LOAD) {
      if (ServiceLocator.controllerApp().isFeatureEnabled(ControllerApp.FeatureFlag.NEEDS_3D_TUTORIAL)) {
        changeUserTutorial(UserTutorialState.FIRST_LOAD_FINISHED, false)
      } else {
        changeUserTutorial(UserTutorialState.IDLE, false)
      }
    }
  }

  @JvmStatic
  fun onARInput(arEvent: TrackingPhase, forceNotify: Boolean) {
    if (!ServiceLocator.controllerApp().isReady) {
      return
    }
    // Stored before recomputing because updateARState reads the phase back from the session state.
    configuratorState.trackingPhase = arEvent
    updateARState(forceNotify)
  }

  @JvmStatic
  fun onViewFinderInput(viewFinderState: Short, forceNotify: Boolean = false) {
    if (!ServiceLocator.controllerApp().isReady) {
      return
    }
    configuratorState.setViewFinderState(viewFinderState)
    updateARState(forceNotify)
  }

  @JvmStatic
  fun onFurnitureLoaded(): Boolean {
    if (!ServiceLocator.controllerApp().isReady) {
      return false
    }
    // Returns true only when this call ends the first-load tutorial step by moving it to IDLE.
    when (configuratorState.tutorialState) {
      UserTutorialState.FIRST_LOAD_FINISHED -> {
        changeUserTutorial(UserTutorialState.IDLE, false)
        return true
      }
      else ->
        // Nothing to do here
        return false
    }
  }

  @JvmStatic
  fun onWhitePageEditorResult() {
    if (!ServiceLocator.controllerApp().isReady) {
      return
    }
    // Only advances from step 1 to step 2; a result in any other context is ignored.
    if (configuratorState.userContext == UserContextState.WHITE_PAGE_EDITION_STEP1) {
      changeUserContext(UserContextState.WHITE_PAGE_EDITION_STEP2, false)
    }
  }

  @JvmStatic
  fun changeUserContext(newContext: UserContextState, forceNotify: Boolean) {
    if (!ServiceLocator.controllerApp().isReady) {
      return
    }
    configuratorState.setUserContext(newContext, forceNotify)
  }

  @JvmStatic
  fun changeUserTutorial(newTutorial: UserTutorialState, forceNotify: Boolean) {
    if (!ServiceLocator.controllerApp().isReady) {
      return
    }
    configuratorState.setUserTutorial(newTutorial, forceNotify)
  }

  private fun hasFurniture(): Boolean {
    // Checks only basic configurations, unlike the allConfigurations check in onStart.
    return !configuratorState.project.basicConfigurations().isEmpty()
  }
}
