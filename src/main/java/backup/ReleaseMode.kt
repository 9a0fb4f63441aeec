/*
 * Enumerates three release modes as plain constants with no fields or behavior.
 */
package backup

enum class ReleaseMode {
    RELEASE,
    LOOP,
    STOP,
}
