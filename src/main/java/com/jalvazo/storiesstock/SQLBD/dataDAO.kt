/*
 * Room data-access interface for stories, notes, tags, images and the note–tag link table. Room
 * generates the annotated members; the default methods build on them, so addTag, addNota and
 * addStory read a row by primary key and then either insert it or update it. Note lists are
 * ordered by weight, which swapNotas exchanges to reorder two notes. Every method is synchronous,
 * so Room rejects main-thread calls unless the database allows them.
 */
package com.jalvazo.storiesstock.SQLBD

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface dataDAO {
    //TB_TAGS
    //OPERACIONES CON LOS TAGS
    //Agrega una nueva Etiqueta
    @Insert
    fun addTagEND(story: tb_tags)
    /**
     * Upsert by primary key: an empty result from getTagByID means no row has story.idTags, so the
     * tag is inserted (with autoGenerate, an id of 0 lets Room assign one); otherwise upTag
     * overwrites the stored row.
     */
    fun addTag(story: tb_tags){
        val notas = getTagByID(story.idTags)
        if(notas.isNullOrEmpty()){
            addTagEND(story)
        }else{
            upTag(story)
        }
    }

    //Actualiza una Etiqueta
    @Update
    fun upTag(story: tb_tags)

    //Elimina una Etiqueta
    @Delete
    fun delateTag(story: tb_tags)

    //Obtener Tags
    @Query("SELECT * FROM tb_tags ORDER BY tag ASC")
    fun getTags() : List<tb_tags>

    @Query("SELECT * FROM tb_tags WHERE idHistoria =:histo  ORDER BY tag ASC")
    fun getTags(histo: Int) : List<tb_tags>

    /**
     * The pattern is '%' || text || '%', so text "ro" matches "Rojo" and "barro"; SQLite LIKE
     * ignores ASCII case, and a null text makes the pattern null so no row matches.
     */
    @Query("SELECT * FROM tb_tags WHERE idHistoria =:histo AND tag LIKE '%' || :text || '%' ORDER BY tag ASC")
    fun getTags(histo: Int, text: String?) : List<tb_tags>

    @Query("SELECT * FROM tb_tags WHERE idTags =:id")
    fun getTagByID(id: Int) : List<tb_tags>


    /**
     * Yields the ids of tags linked to note id through rel_tags_nota; DISTINCT collapses the
     * repeats the join produces for each tb_nota row.
     */
    @Query("SELECT DISTINCT tb_tags.idTags FROM tb_nota" +
            " INNER JOIN rel_tags_nota ON rel_tags_nota.idNota=:id" +
            " INNER JOIN tb_tags ON tb_tags.idTags=rel_tags_nota.idTags ")
    fun getTagsByNote(id: Int) : List<myId>

    @Query("SELECT * FROM tb_tags WHERE idHistoria =:histo AND tipo=:tipo ORDER BY tag ASC")
    fun getTagsByType(histo: Int,tipo: Int) : List<tb_tags>




    //TB_NOTa
    //OPERACIONES CON LAS NOTAS
    //Agrega una nueva Nota
    @Insert
    fun addNotaEND(story: tb_nota)

    /**
     * Same insert-or-update choice as addTag, keyed on idNota.
     */
    fun addNota(story: tb_nota){
        val notas = getnotaByID(story.idNota)
        if(notas.isNullOrEmpty()){
            addNotaEND(story)
        }else{
            upNota(story)
        }
    }
    //Actualiza una Nota
    @Update
    fun upNota(story: tb_nota)

    //Elimina una Nota
    @Delete
    fun delateNota(story: tb_nota)

    //Obtener Notas
    @Query("SELECT * FROM tb_nota ORDER BY weight ASC")
    fun getnotas() : List<tb_nota>

    @Query("SELECT * FROM tb_nota WHERE idHistoria =:histo ORDER BY weight ASC")
    fun getnotas(histo: Int) : List<tb_nota>


    @Query("SELECT * FROM tb_nota WHERE idHistoria =:histo AND nombre LIKE '%' || :text || '%' ORDER BY weight ASC")
    fun getnotas(histo: Int, text: String?) : List<tb_nota>


    /**
     * Both name and nota must contain their text; a null for either makes its pattern null and
     * nothing is returned.
     */
    @Query("SELECT * FROM tb_nota WHERE idHistoria =:histo AND nombre LIKE '%' || :name || '%' AND nota LIKE '%' || :nota || '%' ORDER BY weight ASC")
    fun getnotas(histo: Int,name: String?, nota: String?) : List<tb_nota>

    @Query("SELECT * FROM tb_nota WHERE idHistoria=:histo AND tipo=:tipo AND nombre LIKE '%' || :text || '%' ORDER BY weight ASC")
    fun getnotas(histo: Int, tipo: Int, text: String?) : List<tb_nota>

    @Query("SELECT * FROM tb_nota WHERE idHistoria=:histo AND tipo=:tipo  ORDER BY weight ASC")
    fun getnotas(histo: Int, tipo: Int) : List<tb_nota>

    @Query("SELECT * FROM tb_nota WHERE idNota =:id")
    fun getnotaByID(id: Int) : List<tb_nota>

    /**
     * Passing tags.size as tam keeps only notes carrying every listed tag, not just any of them.
     */
    fun getNotesByTags(tags: List<Int>, histo: Int): List<tb_nota>{
        return getNotesByTagsEND(tags, histo, tags.size)
    }
    /**
     * Rows are limited to the listed tags, grouped per note, and HAVING keeps groups whose count
     * equals tam: for tags [3,7], tam is 2, a note tagged 3,7,9 matches twice and is kept, one
     * tagged only 3 is dropped; a repeated id like [3,3] still gives tam 2 but one row per note,
     * so nothing is returned.
     */
    @Query("SELECT tb_nota.* FROM tb_nota INNER JOIN rel_tags_nota ON rel_tags_nota.idNota=tb_nota.idNota WHERE tb_nota.idHistoria=:histo AND rel_tags_nota.idTags IN (:tags)" +
            " GROUP BY tb_nota.idNota" +
            " HAVING COUNT(rel_tags_nota.idTags)=:tam ORDER BY weight ASC")
    fun getNotesByTagsEND(tags: List<Int>, histo: Int, tam: Int): List<tb_nota>
    /**
     * Same all-tags match, further limited to notes of the given tipo.
     */
    fun getNotesByTags(tags: List<Int>, histo: Int, tipo: Int): List<tb_nota>{
        return getNotesByTagsEND(tags, histo,tipo, tags.size)
    }
    @Query("SELECT tb_nota.* FROM tb_nota INNER JOIN rel_tags_nota ON rel_tags_nota.idNota=tb_nota.idNota WHERE tb_nota.idHistoria=:histo AND tb_nota.tipo=:tipo AND rel_tags_nota.idTags IN (:tags)" +
            " GROUP BY tb_nota.idNota" +
            " HAVING COUNT(rel_tags_nota.idTags)=:tam ORDER BY weight ASC")
    fun getNotesByTagsEND(tags: List<Int>, histo: Int, tipo: Int, tam: Int): List<tb_nota>

    /**
     * Exchanges the two weights so the notes trade places in every weight-ordered list; indexing
     * [0] throws IndexOutOfBoundsException if either id has no row.
     */
    fun swapNotas(from:Int, target:Int){
        var notas1= getnotaByID(from)
        var notas2= getnotaByID(target)
        val help1 = notas1[0].weight
        notas1[0].weight =notas2[0].weight
        notas2[0].weight =help1
        upNota(notas1[0])
        upNota(notas2[0])
    }

    //TB_HISTORIA
    //OPERACIONES CON LAS HISTORIAS
    @Insert
    fun addStoryEND(story: tb_historia)

    //Agrega una nueva Historia
    fun addStory(story: tb_historia){
        val historia = getStoriesByID(story.idHistoria)
        if(historia.isNullOrEmpty()){
            addStoryEND(story)
        }else{
            upStory(story)
        }
    }

    //Actualiza una Historia
    @Update
    fun upStory(story: tb_historia)

    //Elimina una Historia
    @Delete
    fun delateStory(story: tb_historia)

    //Obtener Historias
    @Query("SELECT * FROM tb_historia")
    fun getStories() : List<tb_historia>

    @Query("SELECT * FROM tb_historia WHERE idHistoria =:ide")
    fun getStoriesByID(ide: Int): List<tb_historia>
    //TB_IMAGENES
    //OPERACIONES CON LAS IMAGENES
    //Agrega una nueva Imagen
    @Insert
    fun addImg(img: tb_images)
    @Delete
    fun delateImg(img: tb_images)
    @Query("SELECT * FROM tb_images WHERE idNota =:nota")
    fun getImageByNote(nota: Int): List<tb_images>

    /**
     * At most three images of the note, highest idimagen first.
     */
    @Query("SELECT * FROM tb_images WHERE idNota =:nota ORDER BY idimagen DESC LIMIT 3")
    fun getImageByNote3(nota: Int): List<tb_images>
    /**
     * Joins on the shared idNota column so images can be filtered by their note's story.
     */
    @Query("SELECT tb_images.* FROM tb_images INNER JOIN tb_nota USING(idNota) WHERE tb_nota.idHistoria =:historia")
    fun getImageByHis(historia: Int): List<tb_images>
    //REL
    @Insert
    fun addRel(rel: rel_tags_nota)
    @Delete
    fun delateRel(rel: rel_tags_nota)

    @Query("SELECT * FROM rel_tags_nota")
    fun getRels() : List<rel_tags_nota>
    @Query("SELECT  * FROM tb_images ORDER BY idimagen ASC")
    fun getImgIndex(): List<myId>

    @Query("SELECT  * FROM tb_historia  ORDER BY idhistoria ASC")
    fun getStoriesIndex(): List<myId>

    @Query("SELECT  * FROM tb_nota  ORDER BY idNota ASC")
    fun getNotasIndex(): List<myId>
    @Query("SELECT  * FROM tb_tags  ORDER BY idTags ASC")
    fun getTagIndex(): List<myId>

    /**
     * Empties tb_historia only; the shown entities declare no foreign keys, so notes, tags, images
     * and links remain.
     */
    @Query("DELETE FROM tb_historia")
    fun deleteALL()
}
