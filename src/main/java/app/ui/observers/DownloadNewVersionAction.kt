package app.ui.observers


class DownloadNewVersionAction(
    val url: String,
    val viewModel: MainViewModel,
) {

    suspend operator fun invoke() {
        // The check is case-sensitive, so a ".APK" link goes to browserChannel instead.
        if (url.endsWith(".apk")) {
            viewModel.apkChannel.send(url)
        } else {
            viewModel.browserChannel.send(url)
        }
    }

}
