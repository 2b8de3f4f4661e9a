/*
 * Holds the event output the handler sends to, which is null until set.
 */
package app.events

import app.channels.EventOutput

class EventHandler {
    var sink: EventOutput? = null
}
