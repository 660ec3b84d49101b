/*
 * Orders cities so that names starting with the search text come before names that only contain
 * it, and treats all other pairs as equal.
 */
package com.mx.welvilor.activity

import com.mx.welvilor.module.CityLocation.CityBean

import java.util.Comparator
import java.util.Locale

class CityPrefixComparator(private val search: String) : Comparator<CityBean> {

    override fun compare(
        left: CityBean,
        right: CityBean
    ): Int {
        // Lowercases with the English locale to match the lowercased search text.
        val leftStartsWith: Boolean = left.city.toLowerCase(Locale.ENGLISH).startsWith(search)
        val rightStartsWith: Boolean = right.city.toLowerCase(Locale.ENGLISH).startsWith(search)
        if (leftStartsWith && !rightStartsWith) {
            return -1
        } else if (!leftStartsWith && rightStartsWith) {
            return 1
        }
        return 0
    }
}
