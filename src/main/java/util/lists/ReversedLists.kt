package util.lists

import java.util.Collections

// 原地反转列表
fun <T> MutableList<T>.reverseInPlace() = Collections.reverse(this)
