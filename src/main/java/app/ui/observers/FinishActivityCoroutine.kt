package app.ui.observers

import pl.prinovia.app.ui.MainActivity

/**
 * Suspends while collecting; each finish event is handed to FinishActivityCollector.
 */
suspend fun MainActivity.FinishActivityCoroutine() {
  viewModel.finishActivityEvents.collect(FinishActivityCollector(this@FinishActivityCoroutine))
}
