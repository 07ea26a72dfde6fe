/*
 * The three modes handed to ColorChangeGUI; LetterChangeGUI uses SYMBOL.
 */
package com.evtatia.networkapi.guis

enum class ColorChangeType {
    SYMBOL, GRADIENT, SOLID
}
