/*
 * Immutable value holding a generic name, product name and specification.
 */
package com.selnevel.www.ui.repeat.bean

data class ProdNamesBean(
        val genericName: String,
        val prodName: String,
        val prodSpec: String
)
