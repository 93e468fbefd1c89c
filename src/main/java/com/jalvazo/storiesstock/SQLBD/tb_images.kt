/*
 * Room entity for an image, tied to its note through idNota.
 */
package com.jalvazo.storiesstock.SQLBD

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class tb_images(
    @PrimaryKey(autoGenerate = true)
    var idImagen: Int,
    var nombre: String?,
    var idNota: Int,
)
