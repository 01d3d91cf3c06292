/*
 * Type codes for western (1) and Chinese (2) medicine, matching searchProd's type parameter.
 */
@file:JvmName("PrescriptionModelKt")

package com.selnevel.www.model

const val WEST_TYPE = 1

const val CHINA_TYPE =2
