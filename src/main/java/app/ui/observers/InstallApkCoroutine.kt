package app.ui.observers

import pl.prinovia.app.ui.MainActivity

/**
 * Suspends while collecting; each APK file is passed to InstallApkCollector.
 */
suspend fun MainActivity.InstallApkCoroutine() {
  viewModel.installApkEvents.collect(InstallApkCollector(this@InstallApkCoroutine))
}
