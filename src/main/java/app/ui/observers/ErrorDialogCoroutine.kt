/*
 * Suspends while collecting error-dialog states into a collector bound to this activity.
 */
package app.ui.observers

import pl.prinovia.app.ui.MainActivity

suspend fun MainActivity.ErrorDialogCoroutine() {
  viewModel.errorDialogState.collect(ErrorDialogCollector(this@ErrorDialogCoroutine))
}
