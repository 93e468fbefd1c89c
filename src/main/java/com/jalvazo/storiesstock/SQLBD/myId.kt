/*
 * Single-integer row type returned by the DAO's id and index queries.
 */
package com.jalvazo.storiesstock.SQLBD

data class myId(
    val id:Int
)
