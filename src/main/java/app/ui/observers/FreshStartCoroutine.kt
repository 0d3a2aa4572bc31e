/*
 * Feeds fresh-start events into a collector that logs each one to analytics.
 */
package app.ui.observers

import pl.prinovia.app.ui.MainActivity

suspend fun MainActivity.FreshStartCoroutine() {
  viewModel.freshStartEvents.collect(FreshStartCollector(this@FreshStartCoroutine))
}
