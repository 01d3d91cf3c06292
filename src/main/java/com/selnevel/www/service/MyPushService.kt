/*
 * Empty subclass of the push SDK's PushService, adding no behavior.
 */
package com.selnevel.www.service

import com.igexin.sdk.PushService

class MyPushService : PushService()
