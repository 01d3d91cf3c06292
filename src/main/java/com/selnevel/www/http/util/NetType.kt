/*
 * Names the two server environments that NetURL chooses between.
 */
package com.selnevel.www.http.util

enum class NetType {
    MASTER,
    DEVELOP
}
