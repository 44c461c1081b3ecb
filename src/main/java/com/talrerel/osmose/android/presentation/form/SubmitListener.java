/*
 * A callback that receives the ProjectCreationInfo to submit, through onSubmit.
 */
package com.talrerel.osmose.android.presentation.form;

import com.talrerel.osmose.core.controller.states.ProjectCreationInfo;

public interface SubmitListener {
  void onSubmit(ProjectCreationInfo project);
}
