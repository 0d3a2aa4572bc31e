/*
 * Holds a single Gson instance as a property and adds no behaviour.
 */
package bridge

import com.google.gson.Gson

class GsonHolder(
    val gson: Gson
)
