/*
 * Routes the view model's analytics events to a collector that logs each one.
 */
package app.ui.observers

import pl.prinovia.app.ui.MainActivity

suspend fun MainActivity.ShowMessageCoroutine() {
  viewModel.analyticsEvents.collect(ShowMessageCollector(this@ShowMessageCoroutine))
}
