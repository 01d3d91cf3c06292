/*
 * Pairs a brand id with its name and implements Serializable for Java object serialization.
 */
package com.selnevel.www.ui.mine.bean

import java.io.Serializable

class BrandBean(
    val brandId: Int,
    val brandName: String
) : Serializable
