/*
 * A marker interface for startable types, with no members.
 */
package startup

interface Startable
