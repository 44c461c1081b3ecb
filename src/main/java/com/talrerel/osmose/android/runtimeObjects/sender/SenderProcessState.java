/*
 * Tracks a multi-step send flow for one view. start picks a fixed step sequence for the sender
 * version and stores two callbacks, and nextStep walks that sequence until END. The setters hold
 * the email, form result, quote id and cart-emptying flag gathered along the way. saveState and
 * restoreState copy those values and the step index to and from a Bundle. The step sequence and
 * callbacks are not saved, so start must run again before nextStep after a restore.
 */
package com.talrerel.osmose.android.runtimeObjects.sender;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.core.controller.projects.SenderVersion;
import com.talrerel.osmose.core.utils.callbacks.Callback;
import com.talrerel.osmose.core.model.enums.cart.SenderFormField;
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult;

public final class SenderProcessState {
  /**
   * Each array is one flow: the connector, mail-to-client, store and webview sequences that start
   * chooses from.
   */
  private static final SenderStep[] connectorSteps = {SenderStep.CONNECTOR, SenderStep.CONNECTOR_RESULT_URL};
  private static final SenderStep[] clientMailSteps = {SenderStep.CLIENT_EMAIL_POPUP, SenderStep.SEND_MAIL_TO_CLIENT};
  private static final SenderStep[] storeSteps = {SenderStep.PHONE_AND_STORE_POPUP, SenderStep.SEND_MAIL_TO_STORE};
  private static final SenderStep[] webviewSteps = {SenderStep.SEND_TO_WEBVIEW};
  private boolean cartEmptying;
  @Nullable
  private String email;
  private final String emailKey;
  @Nullable
  private SenderFormResult formResult;
  private final String formResultKey;
  @Nullable
  private String quoteId;
  private final String quoteIdKey;
  @Nullable
  private Callback primaryRequest;
  @Nullable
  private Callback secondaryRequest;
  private SenderStep[] steps;
  /**
   * Index into steps of the current step. It is 0 after start and after the flow ends.
   */
  private int stepIndex;
  private final String stepKey;
  private final String cartEmptyingKey;

  public SenderProcessState(BaseView.ViewKey viewKey) {
    // Prefixing every key with the view key keeps the values of different view keys apart in a
    // shared Bundle.
    this.stepKey = viewKey + "CartProcessManagerStep";
    this.cartEmptyingKey = viewKey + "CartProcessManagerCartEmptying";
    this.emailKey = viewKey + "CartProcessManagerEmail";
    this.formResultKey = viewKey + "CartProcessManagerFormResult";
    this.quoteIdKey = viewKey + "CartProcessManagerQuoteIdentified";
  }

  public final void restoreState(@Nullable Bundle bundle) {
    if (bundle != null) {
      // Missing keys fall back to null, 0 or false, so a restore also clears values that were
      // unset when saved.
      this.email = bundle.getString(this.emailKey, null);
      this.formResult = (SenderFormResult) bundle.getSerializable(this.formResultKey);
      this.quoteId = bundle.getString(this.quoteIdKey, null);
      this.stepIndex = bundle.getInt(this.stepKey, 0);
      this.cartEmptying = bundle.getBoolean(this.cartEmptyingKey, false);
    }
  }

  public final void saveState(Bundle bundle) {
    if (this.email != null) {
      bundle.putString(this.emailKey, this.email);
    }
    if (this.formResult != null) {
      bundle.putSerializable(this.formResultKey, this.formResult);
    }
    if (this.quoteId != null) {
      bundle.putString(this.quoteIdKey, this.quoteId);
    }
    // Step index and flag are always written, but the nullable values are written only when set.
    bundle.putInt(this.stepKey, this.stepIndex);
    bundle.putBoolean(this.cartEmptyingKey, this.cartEmptying);
  }

  public final SenderStep start(SenderVersion senderVersion, Callback primaryRequest, Callback secondaryRequest) {
    switch (senderVersion) {
      case CONNECTOR:
        this.steps = connectorSteps;
        break;
      case WEBVIEW_FORM:
        this.steps = webviewSteps;
        break;
      case STORE_FORM:
        this.steps = storeSteps;
        break;
      case MAIL:
        this.steps = clientMailSteps;
        break;
      default:
        throw new IllegalArgumentException("Unsuported sender version : " + senderVersion.name());
    }
    // Restarts at the first step and replaces any earlier callbacks without calling them.
    this.stepIndex = 0;
    this.primaryRequest = primaryRequest;
    this.secondaryRequest = secondaryRequest;
    return this.steps[this.stepIndex];
  }

  // Advances to the next step; once all steps are done, resets the index and returns END.
  public final SenderStep nextStep() {
    this.stepIndex++;
    // Example with two steps: from index 0 the call moves to 1 and returns the second step. The
    // next call makes the index 2, which is not below length 2, so it resets to 0 and returns END.
    if (this.steps.length > this.stepIndex) {
      return this.steps[this.stepIndex];
    }
    this.stepIndex = 0;
    return SenderStep.END;
  }

  public final void setCartEmptying(boolean cartEmptying) {
    this.cartEmptying = cartEmptying;
  }

  public final boolean isCartEmptying() {
    return this.cartEmptying;
  }

  public final void setEmail(String email) {
    this.email = email;
  }

  @Nullable
  public final String getEmail() {
    return this.email;
  }

  public final void setFormResult(SenderFormResult senderFormResult) {
    this.formResult = senderFormResult;
    // Also overwrites email with the form's STORE field value, replacing any email set earlier.
    this.email = senderFormResult.valueOf(SenderFormField.STORE).orNull();
  }

  @Nullable
  public final SenderFormResult getFormResult() {
    return this.formResult;
  }

  public final void setQuoteId(String quoteId) {
    this.quoteId = quoteId;
  }

  @Nullable
  public final String getQuoteId() {
    return this.quoteId;
  }

  /**
   * Runs only the secondary request (its task on cancel); the primary is just dropped.
   */
  public final void releaseSecondary() {
    // Clearing each field after use means a request runs at most once. After either release both
    // fields are null, so a second release does nothing.
    if (this.secondaryRequest != null) {
      this.secondaryRequest.call();
      this.secondaryRequest = null;
    }
    this.primaryRequest = null;
  }

  /**
   * Runs only the primary request (its task on cancel); the secondary is just dropped.
   */
  public final void releasePrimary() {
    if (this.primaryRequest != null) {
      this.primaryRequest.call();
      this.primaryRequest = null;
    }
    this.secondaryRequest = null;
  }

  public static enum SenderStep {
    CLIENT_EMAIL_POPUP,
    CONNECTOR,
    CONNECTOR_RESULT_URL,
    END,
    PASSWORD_POPUP,
    PHONE_AND_STORE_POPUP,
    SEND_MAIL_TO_CLIENT,
    SEND_MAIL_TO_STORE,
    SEND_TO_WEBVIEW
  }
}
