/*
 * Declares the mutable status and message properties that BasePojo implements.
 */
package com.selteto.pojo

interface BasePojoInterface {
    var status: Int
    var message: String
}
