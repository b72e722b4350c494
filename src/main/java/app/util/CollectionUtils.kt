/*
 * Builds ArrayLists from varargs and turns any object array into an Array<Any?>, reusing it or
 * copying it.
 */
package app.util

import java.util.Arrays

/** 创建包含给定元素的 [ArrayList]
 *
 * */
fun <T> toArrayList(vararg elements: T): ArrayList<T> =
        if (elements.isEmpty()) ArrayList()
        else ArrayList(elements.asList())

private fun <T> copyArrayImpl(array: Array<out T>, restrictToAnyIfNecessary: Boolean): Array<Any?> {
    // Only an array whose runtime class is exactly Array<Any?> is reused; an Array<String> is
    // always copied, so the result can hold values of any type.
    if (restrictToAnyIfNecessary && array.javaClass == Array<Any?>::class.java) {
        @Suppress("UNCHECKED_CAST")
        return array as Array<Any?>
    }
    return Arrays.copyOf(array, array.size, Array<Any?>::class.java)
}

/** 若允许且数组本身已是 Array<Any?> 类型，则直接返回原数组，
 * 否则复制为新的 Array<Any?>
 * */
fun <T> Array<out T>.copyArray(restrictToAnyIfAvailable: Boolean): Array<Any?> =
        copyArrayImpl(this, restrictToAnyIfAvailable)
