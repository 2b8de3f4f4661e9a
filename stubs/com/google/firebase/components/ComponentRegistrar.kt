// Stand-in for the app framework's component registrar: a source of components.
package com.google.firebase.components

interface ComponentRegistrar {
    val components: List<Any?>
}
