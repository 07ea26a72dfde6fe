// Stand-in for SuperglueLib (published only on a repository not reachable here): the members that
// NetworkAPI's guis call, written from those callers.
package com.github.supergluelib.foundation

fun String.remove(text: String): String = replace(text, "")
