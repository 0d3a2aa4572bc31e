package app.ui.observers

import android.net.Uri
import org.koin.core.definition.Definition

/** Builds [MainViewModel] from the [Uri] parameter and the injected dependencies. */
internal val MainViewModelFactory: Definition<MainViewModel> = { (uri: Uri) ->
    MainViewModel(
        uri,
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get()
    )
}
