/*
 * Kotlin extensions that compile a path string with JSONPath.of, then evaluate or test a receiver.
 */
package com.alibaba.fastjson2

inline fun String.toPath() : JSONPath {
    return JSONPath.of(this)
}

inline fun Any.eval(path: String): Any? {
    return JSONPath.of(path).eval(this)
}

inline fun Any.contains(path: String): Boolean {
    return JSONPath.of(path).contains(this)
}
