/*
 * Supplies the letter an item is grouped under for alphabetical headers.
 */
package com.mx.welvilor.adapter.expand

interface LetterItem{
    fun letter() : Char
}
