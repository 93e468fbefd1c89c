package com.jalvazo.storiesstock.SQLBD

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Inserting with idHistoria 0 lets Room generate the key.
 */
@Entity
data class tb_historia(
    @PrimaryKey(autoGenerate = true)
    var idHistoria: Int,
    var nombre: String?,
    var descripcion: String?
)
