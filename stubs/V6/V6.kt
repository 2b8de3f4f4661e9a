// Stand-in for the purchases SDK's shrunk log configuration: the level TaskRunnable logs by.
package V6

import app.logging.LogSettings

object n_2 {
    var a
        get() = LogSettings.level
        set(value) {
            LogSettings.level = value
        }
}
