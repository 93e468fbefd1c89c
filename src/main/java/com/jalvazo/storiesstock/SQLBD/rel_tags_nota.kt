/*
 * Note–tag link table; the (idNota, idTags) pair is its composite primary key.
 */
package com.jalvazo.storiesstock.SQLBD

import androidx.room.Entity

@Entity(primaryKeys = ["idNota", "idTags"])
class rel_tags_nota (var idNota: Int,var idTags:Int)
