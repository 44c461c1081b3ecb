/*
 * Shows a non-cancelable form for a project's fields. On the positive button, it gathers the
 * entered values into a ProjectCreationInfo and hands it to the submit callback. The project
 * travels as a serializable argument and is read back in onCreate. configureBuilder fills the
 * input map from the inflated layout and starts suggestions tied to the base class's
 * subscriptions. The host must call setCallback before the positive button is pressed.
 */
package com.talrerel.osmose.android.activities.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.common.collect.Maps;
import com.talrerel.osmose.android.presentation.form.SubmitListener;
import com.talrerel.osmose.android.presenter.ActivityPresenter;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ProjectHelper;
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.Map;

public final class SaveProjectDialogFragment extends AbstractDialogFragment {
    private static final String PROJECT_CREATION_PROJECT_KEY = "PROJECT_CREATION_PROJECT_KEY";

    /**
     * All the inputs views of the form.
     */
    private final Map<ProjectHelper.ProjectInputs, EditText> fieldInputs = Maps.newHashMap();
    /**
     * Project to save.
     */
    private Project project;
    /**
     * Callback to invoke when the user completes the creation form.
     */
    private SubmitListener creationCallback;

    /**
     * Builds a project save dialog.
     *
     * @param project Represents the projectToEdit in edition.
     * @return Built fragment.
     */
    public static SaveProjectDialogFragment newInstance(final Context context, final Project project) {
        final SaveProjectDialogFragment fragment = new SaveProjectDialogFragment();

        final Bundle args = new Bundle();
        // No CancelButtonKey is stored, so the base class adds its default cancel button beside
        // OK.
        args.putBoolean(DestructiveModeKey, false);
        args.putString(TitleKey, context.getString(R.string.save));
        args.putString(MessageKey, context.getString(R.string.save_project_action_message));
        args.putString(PositiveTextKey, context.getString(android.R.string.ok));
        args.putSerializable(PROJECT_CREATION_PROJECT_KEY, project);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback to invoke when the user complete the creation form.
     *
     * @param callback The callback.
     */
    public final void setCallback(final SubmitListener callback) {
        creationCallback = callback;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Read before super.onCreate from the arguments set by newInstance. A missing key leaves
        // project null.
        project = (Project) getArguments().getSerializable(PROJECT_CREATION_PROJECT_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void configureBuilder(final AlertDialog.Builder builder) {
        // Back and outside touches do not close the form; only the buttons do.
        setCancelable(false);

        final ViewGroup layout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_project_creation, null, false);

        // Fills fieldInputs keyed by input kind, and shouldDismissOnPositive reads the same map
        // back. Suggestions cast the activity to ActivityPresenter, so the host activity must
        // implement it.
        ProjectHelper.INSTANCE.initInputs(project, fieldInputs, layout, true);
        ProjectHelper.INSTANCE.initSuggestions(subscriptions, getContext(), project, fieldInputs, (ActivityPresenter) getActivity());

        builder.setView(layout);
    }

    @Override
    protected final boolean shouldDismissOnPositive() {
        // Submits on every positive tap and then always dismisses, because the base default
        // returns true. No check here keeps the form open.
        final ProjectCreationInfo creationInfo = new ProjectCreationInfo();
        ProjectHelper.INSTANCE.initProjectInfoFrom(creationInfo, project, fieldInputs);
        creationCallback.onSubmit(creationInfo);
        return super.shouldDismissOnPositive();
    }

    @Override
    public final void reset() {
        super.reset();
        creationCallback = null;
    }
}
