/*
 * Records view animations in the order they complete; each animation reaches its controller
 * through its state.
 */
package app.transitions

/** Tracks which view animations have completed. */
class EffectsController {
    val completed = ArrayList<ViewAnimation>()

    fun complete(animation: ViewAnimation) {
        completed.add(animation)
    }
}

class AnimationState(val controller: EffectsController)

class ViewAnimation(val state: AnimationState)
