/*
 * Routes the view model's URL events to a collector that loads them into the WebView.
 */
package app.ui.observers

import pl.prinovia.app.ui.MainActivity

suspend fun MainActivity.LoadUrlCoroutine() {
  viewModel.loadUrlEvents.collect(LoadUrlCollector(this@LoadUrlCoroutine))
}
