/*
 * Keeps the splash overlay's visibility in step with the view model's boolean state.
 */
package app.ui.observers

import pl.prinovia.app.ui.MainActivity

suspend fun MainActivity.SplashOverlayCoroutine() {
  viewModel.splashOverlayVisible.collect(SplashOverlayCollector(this@SplashOverlayCoroutine))
}
