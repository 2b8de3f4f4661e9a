package app.playback

/** One period of a timeline, known by its uid. */
data class TimelinePeriod(val uid: Any?)
