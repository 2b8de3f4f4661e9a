package app.source

/** The source an event came from. */
interface MediaSource
