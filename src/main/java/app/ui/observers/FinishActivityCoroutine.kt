/*
 * Collects the view model's finish events into the FinishActivityCollector nested in
 * InitObserversCoroutine, suspending while collection runs.
 */
package app.ui.observers

import app.ui.observers.InitObserversCoroutine.FinishActivityCollector
import pl.prinovia.app.ui.MainActivity

suspend fun MainActivity.FinishActivityCoroutine() {
  viewModel.finishFlow.collect(FinishActivityCollector(this@FinishActivityCoroutine))
}
