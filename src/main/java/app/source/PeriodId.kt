package app.source

/** Names a media period by the uid of its timeline period. */
data class PeriodId(val periodUid: Any?)
