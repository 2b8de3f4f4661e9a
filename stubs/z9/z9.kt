// Stand-in for the audio plugin's shrunk audio settings.
package z9

data class a_2(
    val contentType: Int,
    val usageType: Int,
    val audioFocus: Int,
    val isSpeakerphoneOn: Boolean,
    val stayAwake: Boolean,
    val audioMode: Int,
)
