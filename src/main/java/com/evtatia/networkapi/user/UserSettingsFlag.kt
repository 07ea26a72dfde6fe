/*
 * Defines the per-user toggles, each with a display name and description lines; updateUser in
 * NetworkUserManager looks a flag up by its constant name, so renaming a constant changes which
 * message text is accepted.
 */
package com.evtatia.networkapi.user

enum class UserSettingsFlag(
    val named: String,
    val description: List<String>
) {
    ALLOW_PRIVATE_MESSAGES("Private Messages", listOf("&8Allow private messages from other players")),
    ALLOW_TELEPORT_REQUESTS("Teleport Requests", listOf("&8Allow teleport requests from other players")),
    ALLOW_TITLES("Allow Titles", listOf("&8Allow titles to be sent to you")),
    ALLOW_SOUNDS("Allow Sounds", listOf("&8Allow custom sounds to be played for you"))
}
