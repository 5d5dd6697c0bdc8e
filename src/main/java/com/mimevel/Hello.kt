/*
 * Declares a top-level function aa whose body is empty.
 */
package com.mimevel

fun aa() {
    
}
