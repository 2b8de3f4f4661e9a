/*
 * Builds lists that can't be changed: the builder gathers items and copies them into an
 * ImmutableSequence. copyOf returns a sequence it is given unchanged and copies any other
 * collection, so later changes to the source don't show.
 */
package app.collect

class ListBuilder {
    private val items = ArrayList<Any?>()

    fun add(item: Any?) = apply { items.add(item) }

    fun build(): List<Any?> = ImmutableSequence.copyOf(items)
}

/** A list that can't be changed. */
class ImmutableSequence private constructor(private val items: List<Any?>) : AbstractList<Any?>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]

    companion object {
        fun copyOf(items: Collection<Any?>) = items as? ImmutableSequence ?: ImmutableSequence(ArrayList(items))
    }
}
