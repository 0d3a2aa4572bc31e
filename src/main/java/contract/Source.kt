/*
 * Exposes one query that returns the current ContentState of a source.
 */
package contract

import content.ContentState

interface ContentSource {
    fun state(): ContentState
}
