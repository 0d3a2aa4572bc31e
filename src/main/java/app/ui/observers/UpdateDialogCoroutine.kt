/*
 * Suspends while collecting update-dialog states into a collector bound to this activity.
 */
package app.ui.observers

import pl.prinovia.app.ui.MainActivity

suspend fun MainActivity.UpdateDialogCoroutine() {
  viewModel.updateDialogState.collect(UpdateDialogCollector(this@UpdateDialogCoroutine))
}
