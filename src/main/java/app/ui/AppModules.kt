/*
 * Declares a DI module with one definition that builds MainViewModel, and a second module that
 * only includes the first. The definition's lambda takes the file-chooser Uri from the call
 * parameters and resolves every command dependency from the calling scope.
 */
package app.ui

import android.net.Uri

import commands.AnalyticsCommand
import commands.CrashlyticsCommand
import commands.DownloadsCommand
import commands.FileChooserCommand
import commands.GetCommands
import commands.LanguageCommand
import commands.LinksCommand
import commands.NotificationsCommand
import commands.PostMessageCommand
import commands.PushCommand
import commands.TimeCommand
import common.Helpers
import definitions.Definition
import factories.NewInstanceFactory
import parameters.Parameters
import registry.ScopeRegistry
import scopes.DiScope

val appModule = Helpers.module {

    // The lambda runs on each resolution. The caller must pass a Uri as parameter 0, or the cast
    // throws. Each command is looked up by class with no qualifier, so every one must already be
    // registered in a reachable scope.
    val definition = Definition(ScopeRegistry.ROOT_QUALIFIER, MainViewModel::class, null, { scope: DiScope, params: Parameters ->
        MainViewModel(
            fileChooserIntent = params.valueAt(0, Uri::class) as Uri,
            getCommands = scope.get(null, GetCommands::class, null) as GetCommands,

            analyticsCommand = scope.get(null, AnalyticsCommand::class, null) as AnalyticsCommand,
            notificationsCommand = scope.get(null, NotificationsCommand::class, null) as NotificationsCommand,

            pushCommand = scope.get(null, PushCommand::class, null) as PushCommand,
            crashlyticsCommand = scope.get(null, CrashlyticsCommand::class, null) as CrashlyticsCommand,
            linksCommand = scope.get(null, LinksCommand::class, null) as LinksCommand,

            languageCommand = scope.get(null, LanguageCommand::class, null) as LanguageCommand,
            timeAmazicCommand = scope.get(null, TimeCommand::class, null) as TimeCommand,
            postMessageCommand = scope.get(null, PostMessageCommand::class, null) as PostMessageCommand,
            fileChooserCommand = scope.get(null, FileChooserCommand::class, null) as FileChooserCommand,
            downloadsCommand = scope.get(null, DownloadsCommand::class, null) as DownloadsCommand
        )
    }, 2)
    // saveFactory registers the factory wrapping this definition in the module being built;
    // without it the definition could not be resolved.
    saveFactory(NewInstanceFactory(definition))
}

val viewModelModule = Helpers.module {
    // viewModelModule declares nothing of its own; loading it brings in appModule through
    // includedModules.
    includedModules.addAll(arrayOf(appModule))
}
