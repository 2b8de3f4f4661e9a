/*
 * A marker interface for lifecycle types, with no members.
 */
package lifecycle

interface Lifecycle
