/*
 * Holds the message type identifier for notification messages.
 */
package com.selnevel.www.widget.rong

object ImMessageType {
    //通知消息
    const val RC_NOTIFICATION = "RL:NotificationMsg"
}
