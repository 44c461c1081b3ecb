/*
 * Forwards each click to the wrapped function with the clicked view, discarding its result.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.view.View

private class FunctionClickListener(private val function: (View) -> Any) : View.OnClickListener {
    override fun onClick(view: View) {
        function(view)
    }
}
