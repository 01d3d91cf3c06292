/*
 * Pairs an inquiry order id with its current state code.
 */
package com.selnevel.www.ui.chat.bean

/**
 * A plain class rather than a data class, so two instances compare by identity.
 */
class OrderStateBean(val inquiryOrdId: Int, val ordState: Int)
