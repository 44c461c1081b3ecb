/*
 * Reads the project's tags in the background and turns them into suggestion adapters for a form's
 * inputs. Each call to invoke starts one new request. The caller keeps the returned Disposable,
 * and disposing it drops a result that has not yet arrived. Results and errors both reach the
 * caller on the main thread.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.google.common.base.Optional
import com.talrerel.osmose.android.presenter.ActivityPresenter
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.datalayer.local.LocalTagData
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The tag suggestions' request of a project form: reads every project tag, builds the inputs'
 * suggestion adapters with [TagSuggestionsBuilder] and sets each on its input; a failure goes to
 * the screen's presenter.
 */
internal class SuggestionsRequest(
    val projectOptional: Optional<Project>,
    val context: Context,
    private val inputs: Map<ProjectHelper.ProjectInputs, EditText>,
    private val baseController: ActivityPresenter,
) : () -> Disposable {
    /**
     * Single.zip waits for both the project, passed on as is whether present or absent, and the
     * tag list, then hands them to TagSuggestionsBuilder as the zipper. That yields a map from
     * input to adapter. Reading runs on an io thread, and adapters are set on the main thread
     * because they touch views. An input missing from the map, or one that is not an
     * AutoCompleteTextView, is skipped.
     */
    override fun invoke(): Disposable =
        Single.zip(
            Single.just<Any>(projectOptional),
            Single.create(LocalTagData.TagSubscriber<Project>(DataLayer.localTagData(), Taggable.TaggableType.PROJECT)),
            TagSuggestionsBuilder(this),
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { adapters ->
                    @Suppress("UNCHECKED_CAST")
                    for ((input, adapter) in adapters as Map<ProjectHelper.ProjectInputs, ArrayAdapter<String>>) {
                        (inputs[input] as? AutoCompleteTextView)?.setAdapter(adapter)
                    }
                },
                { throwable -> baseController.onError(ErrorBuilder.fromThrowable(throwable).error) },
            )
}
