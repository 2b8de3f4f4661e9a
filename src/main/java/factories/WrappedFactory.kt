/*
 * Runs a component's factory call inside a named trace section. endSection is in finally, so the
 * section closes even when the factory throws.
 */
package factories

import android.os.Trace

/** A component factory that runs the original component's factory inside a trace section. */
class WrappedFactory(val kind: Int, val name: String, val component: g5.a_2) : g5.b_2 {
    override fun a(container: Any?): Any? {
        Trace.beginSection(name)
        try {
            return component.f.a(container)
        } finally {
            Trace.endSection()
        }
    }
}
