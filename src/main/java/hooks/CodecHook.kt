/*
 * A marker interface for codec hooks, with no members.
 */
package hooks

interface CodecHook
