/*
 * Splits lists and maps into 1-based pages of a fixed size, where page n covers positions
 * (n-1)*spaces up to n*spaces, cut off at the collection size. The validity checks tell whether a
 * page holds at least one item.
 */
package com.evtatia.networkapi.util

object PageUtil {

    fun <T> List<T>.getPageItems(page: Int, spaces: Int): List<T> {

        val newList = ArrayList<T>()
        // Page 0 or below gives a negative start index, so this[i] throws; callers check
        // isPageValid first. Past the end, the start exceeds the end and the result is empty.
        val startIndex = ((page - 1) * spaces)

        val endIndex = (startIndex + spaces).coerceAtMost(this.size)

        for (i in startIndex until endIndex) {
            newList.add(this[i])
        }

        return newList

    }

    fun List<*>.isPageValid(page: Int, spaces: Int): Boolean {

        if (page <= 0) return false
        // True when the page's first index lies within the list: with 25 items at 10 per page,
        // page 3 is valid and page 4 is not.
        return this.size > ((page * spaces) - spaces)

    }

    fun isMuchHigher(list: List<*>, page: Int, spaces: Int): Boolean {
        // Uses integer division: with 100 items at 10 per page, this is true for pages up to 6.
        return (page + 4) <= list.size / spaces

    }

    fun isMuchLower(page: Int): Boolean {
        return page > 4
    }

    fun getLastPage(list: List<*>, spaces: Int): Int {
        // Rounds up, so 25 items at 10 per page give 3 and 5 items give 1.
        return (list.size + spaces - 1) / spaces
    }

    fun <K, V> Map<K, V>.getPageItems(page: Int, spaces: Int): Map<K, V> {
        val newMap = LinkedHashMap<K, V>()
        val startIndex = (page - 1) * spaces
        val endIndex = (startIndex + spaces).coerceAtMost(this.size)

        // Positions follow the map's own iteration order, which the LinkedHashMap keeps.
        entries.forEachIndexed { index, entry ->
            if (index in startIndex until endIndex) {
                newMap[entry.key] = entry.value
            }
        }

        return newMap
    }

    fun Map<*, *>.isPageValid(page: Int, spaces: Int): Boolean {
        if (page <= 0) return false
        return this.size > ((page * spaces) - spaces)
    }

}
