/*
 * Room entity for a story's note; weight orders note lists and tipo filters them.
 */
package com.jalvazo.storiesstock.SQLBD

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class tb_nota(
    @PrimaryKey(autoGenerate = true)
    var idNota: Int,
    var nombre: String?,
    var nota: String?,
    var tipo : Int,
    var weight : Int,
    var idHistoria: Int
)
