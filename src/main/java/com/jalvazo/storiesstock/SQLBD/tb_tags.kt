/*
 * Room entity for a tag, scoped to one story through idHistoria.
 */
package com.jalvazo.storiesstock.SQLBD

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class tb_tags(
    @PrimaryKey(autoGenerate = true)
    var idTags: Int,
    var tag: String,
    var idHistoria: Int
)
