/*
 * Maps the dataDAO interface onto a Room database holding five tables: stories (tb_historia),
 * notes (tb_nota), tags (tb_tags), note–tag links (rel_tags_nota) and images (tb_images). The
 * constructor builds statement adapters once, each holding fixed SQL and a bind method that copies
 * entity getters into numbered placeholders. Single-row write methods run one adapter call inside
 * a begin/mark-successful/end transaction. Read methods acquire a pooled query, bind arguments in
 * placeholder order, turn each cursor row into a new entity or myId, and close the cursor and
 * release the query in a finally block. A second group wraps the interface's default bodies in one
 * transaction, so their several steps commit or roll back together.
 */
package com.jalvazo.storiesstock.SQLBD;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one database handle and fourteen statement adapters (five insert, five delete, three
 * update, one shared delete-all), all final and set only in the constructor. Each call on this
 * object therefore reuses the same SQL text, and the only per-call resources are the cursors and
 * pooled queries that each method acquires and releases itself.
 */
public final class dataDAO_Impl implements dataDAO {
  /**
   * Every adapter and query runs against this database, and it supplies the beginTransaction,
   * setTransactionSuccessful and endTransaction calls that the write methods place around their
   * work.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapters, one per table. Each uses INSERT OR IGNORE, so a row that breaks a key or
   * uniqueness constraint is skipped without an exception and the calling method returns normally
   * with the stored row unchanged.
   */
  private final EntityInsertionAdapter<tb_historia> __insertionAdapterOfTbHistoria;

  private final EntityInsertionAdapter<tb_nota> __insertionAdapterOfTbNota;

  private final EntityInsertionAdapter<tb_tags> __insertionAdapterOfTbTags;

  private final EntityInsertionAdapter<rel_tags_nota> __insertionAdapterOfRelTagsNota;

  private final EntityInsertionAdapter<tb_images> __insertionAdapterOfTbImages;

  /**
   * Delete adapters match rows by key columns only, read from the entity passed in. The entity's
   * other fields are not bound, so a copy with stale text still deletes the stored row that has
   * the same id.
   */
  private final EntityDeletionOrUpdateAdapter<tb_historia> __deletionAdapterOftb_historia;

  private final EntityDeletionOrUpdateAdapter<tb_nota> __deletionAdapterOftb_nota;

  private final EntityDeletionOrUpdateAdapter<tb_tags> __deletionAdapterOftb_tags;

  /**
   * The link table has no single id column, so this adapter matches on both idNota and idTags
   * together and removes only that exact pair. Other links of the same note or tag stay in place.
   */
  private final EntityDeletionOrUpdateAdapter<rel_tags_nota> __deletionAdapterOfrel_tags_nota;

  private final EntityDeletionOrUpdateAdapter<tb_images> __deletionAdapterOftb_images;

  /**
   * Update adapters exist only for stories, notes and tags. This class offers no update for link
   * rows or images, so changing one of those here means deleting it and inserting a new row.
   */
  private final EntityDeletionOrUpdateAdapter<tb_historia> __updateAdapterOftb_historia;

  private final EntityDeletionOrUpdateAdapter<tb_nota> __updateAdapterOftb_nota;

  private final EntityDeletionOrUpdateAdapter<tb_tags> __updateAdapterOftb_tags;

  /**
   * One reusable statement that deletes every tb_historia row. deleteALL acquires it for a call
   * and hands it back with release afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds every adapter against the given database. In each adapter the bind method must fill
   * placeholders in exactly the order its createQuery text lists the columns, because binding is
   * by position and a mismatch would store values in the wrong columns without any error.
   */
  public dataDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTbHistoria = new EntityInsertionAdapter<tb_historia>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new story built with id 0 gets a key
        // picked by SQLite when the column is an integer primary key. Any other id, for example
        // 12, is inserted as 12, and if 12 already exists OR IGNORE drops the new row.
        return "INSERT OR IGNORE INTO `tb_historia` (`idHistoria`,`nombre`,`descripcion`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_historia value) {
        // The id is always bound, including 0, because the nullif in the SQL does the conversion.
        // Text fields go through bindNull when they are null, because the platform's bindString
        // does not accept a null value.
        stmt.bindLong(1, value.getIdHistoria());
        if (value.getNombre() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNombre());
        }
        if (value.getDescripcion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescripcion());
        }
      }
    };
    this.__insertionAdapterOfTbNota = new EntityInsertionAdapter<tb_nota>(__db) {
      @Override
      public String createQuery() {
        // Notes use the same nullif id rule as stories. The other five columns are inserted as
        // given, including idHistoria, which ties the note to a story, and weight, which orders
        // notes in every note query below.
        return "INSERT OR IGNORE INTO `tb_nota` (`idNota`,`nombre`,`nota`,`tipo`,`weight`,`idHistoria`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_nota value) {
        stmt.bindLong(1, value.getIdNota());
        if (value.getNombre() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNombre());
        }
        if (value.getNota() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNota());
        }
        // tipo, weight and idHistoria come from int getters, so they are never bound as NULL. An
        // unset value arrives as whatever int the entity holds, typically 0.
        stmt.bindLong(4, value.getTipo());
        stmt.bindLong(5, value.getWeight());
        stmt.bindLong(6, value.getIdHistoria());
      }
    };
    this.__insertionAdapterOfTbTags = new EntityInsertionAdapter<tb_tags>(__db) {
      @Override
      public String createQuery() {
        // Tags use the nullif rule on idTags. idHistoria places the tag inside one story's tag
        // set, which getTags(histo) and getTagsByType read back.
        return "INSERT OR IGNORE INTO `tb_tags` (`idTags`,`tag`,`idHistoria`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_tags value) {
        stmt.bindLong(1, value.getIdTags());
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        stmt.bindLong(3, value.getIdHistoria());
      }
    };
    this.__insertionAdapterOfRelTagsNota = new EntityInsertionAdapter<rel_tags_nota>(__db) {
      @Override
      public String createQuery() {
        // The link row has no nullif, so both ids are stored exactly as bound, even 0. Inserting
        // the same pair twice is skipped by OR IGNORE only if the table's constraints reject
        // duplicates.
        return "INSERT OR IGNORE INTO `rel_tags_nota` (`idNota`,`idTags`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, rel_tags_nota value) {
        stmt.bindLong(1, value.getIdNota());
        stmt.bindLong(2, value.getIdTags());
      }
    };
    this.__insertionAdapterOfTbImages = new EntityInsertionAdapter<tb_images>(__db) {
      @Override
      public String createQuery() {
        // Images follow the nullif rule on idImagen. idNota ties each image to one note, and the
        // image queries below filter or join on it.
        return "INSERT OR IGNORE INTO `tb_images` (`idImagen`,`nombre`,`idNota`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_images value) {
        stmt.bindLong(1, value.getIdImagen());
        if (value.getNombre() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNombre());
        }
        stmt.bindLong(3, value.getIdNota());
      }
    };
    this.__deletionAdapterOftb_historia = new EntityDeletionOrUpdateAdapter<tb_historia>(__db) {
      @Override
      public String createQuery() {
        // Deletes by idHistoria alone. Whether this also affects the story's notes and tags
        // depends on the table definition, since this statement names only tb_historia.
        return "DELETE FROM `tb_historia` WHERE `idHistoria` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_historia value) {
        stmt.bindLong(1, value.getIdHistoria());
      }
    };
    this.__deletionAdapterOftb_nota = new EntityDeletionOrUpdateAdapter<tb_nota>(__db) {
      @Override
      public String createQuery() {
        // Deletes the single note row whose idNota matches. Link and image rows that point to that
        // note are not named by this statement.
        return "DELETE FROM `tb_nota` WHERE `idNota` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_nota value) {
        stmt.bindLong(1, value.getIdNota());
      }
    };
    this.__deletionAdapterOftb_tags = new EntityDeletionOrUpdateAdapter<tb_tags>(__db) {
      @Override
      public String createQuery() {
        // Removes the tag row by idTags. Its rel_tags_nota links are separate rows that this
        // statement does not name.
        return "DELETE FROM `tb_tags` WHERE `idTags` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_tags value) {
        stmt.bindLong(1, value.getIdTags());
      }
    };
    this.__deletionAdapterOfrel_tags_nota = new EntityDeletionOrUpdateAdapter<rel_tags_nota>(__db) {
      @Override
      public String createQuery() {
        // Both placeholders must be bound: index 1 takes idNota and index 2 takes idTags. The
        // WHERE clause lists the columns in that same order.
        return "DELETE FROM `rel_tags_nota` WHERE `idNota` = ? AND `idTags` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, rel_tags_nota value) {
        stmt.bindLong(1, value.getIdNota());
        stmt.bindLong(2, value.getIdTags());
      }
    };
    this.__deletionAdapterOftb_images = new EntityDeletionOrUpdateAdapter<tb_images>(__db) {
      @Override
      public String createQuery() {
        // Deletes one image row by idImagen. The image's nombre is ignored, because only the key
        // is bound.
        return "DELETE FROM `tb_images` WHERE `idImagen` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_images value) {
        stmt.bindLong(1, value.getIdImagen());
      }
    };
    this.__updateAdapterOftb_historia = new EntityDeletionOrUpdateAdapter<tb_historia>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 and 4 both receive getIdHistoria, so the key is rewritten to its own
        // value and only the other columns really change. An entity with id 7 updates just the row
        // with idHistoria 7; if no such row exists nothing changes and no error is raised. OR
        // ABORT makes a constraint violation throw, and the transaction around the call then rolls
        // back.
        return "UPDATE OR ABORT `tb_historia` SET `idHistoria` = ?,`nombre` = ?,`descripcion` = ? WHERE `idHistoria` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_historia value) {
        stmt.bindLong(1, value.getIdHistoria());
        if (value.getNombre() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNombre());
        }
        if (value.getDescripcion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescripcion());
        }
        // The WHERE key is bound last, at index 4, after the three SET values, to follow the
        // placeholder order of the UPDATE text.
        stmt.bindLong(4, value.getIdHistoria());
      }
    };
    this.__updateAdapterOftb_nota = new EntityDeletionOrUpdateAdapter<tb_nota>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every note column, including weight and idHistoria, for the row whose idNota
        // matches. Changing weight here is how a note's position in the weight-ordered lists
        // moves, and changing idHistoria moves the note to another story.
        return "UPDATE OR ABORT `tb_nota` SET `idNota` = ?,`nombre` = ?,`nota` = ?,`tipo` = ?,`weight` = ?,`idHistoria` = ? WHERE `idNota` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_nota value) {
        stmt.bindLong(1, value.getIdNota());
        if (value.getNombre() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNombre());
        }
        if (value.getNota() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNota());
        }
        stmt.bindLong(4, value.getTipo());
        stmt.bindLong(5, value.getWeight());
        stmt.bindLong(6, value.getIdHistoria());
        // Index 7 is the WHERE key. It repeats getIdNota from index 1, so the row is found by its
        // current id and keeps it.
        stmt.bindLong(7, value.getIdNota());
      }
    };
    this.__updateAdapterOftb_tags = new EntityDeletionOrUpdateAdapter<tb_tags>(__db) {
      @Override
      public String createQuery() {
        // Updates a tag's text and owning story by idTags. Its links in rel_tags_nota key on
        // idTags only, so they follow the tag unchanged.
        return "UPDATE OR ABORT `tb_tags` SET `idTags` = ?,`tag` = ?,`idHistoria` = ? WHERE `idTags` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, tb_tags value) {
        stmt.bindLong(1, value.getIdTags());
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        stmt.bindLong(3, value.getIdHistoria());
        stmt.bindLong(4, value.getIdTags());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every story row but names no other table. Notes, tags, links and images are
        // affected only through whatever the table definitions cascade.
        final String _query = "DELETE FROM tb_historia";
        return _query;
      }
    };
  }

  /**
   * Inserts one story in its own transaction. If insert throws, setTransactionSuccessful is
   * skipped and endTransaction in the finally block rolls back. Otherwise endTransaction commits.
   * The id given to the story is not reported back.
   */
  @Override
  public void addStoryEND(final tb_historia story) {
    // Throws at once if the calling thread is inside a suspending (coroutine) transaction of this
    // database. Opening a blocking transaction there could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTbHistoria.insert(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern for a single note. A clashing idNota leaves the stored note untouched
   * because of OR IGNORE.
   */
  @Override
  public void addNotaEND(final tb_nota story) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTbNota.insert(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one tag in its own transaction. A tag whose idTags already exists is silently skipped.
   */
  @Override
  public void addTagEND(final tb_tags story) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTbTags.insert(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Links a note to a tag by storing the id pair. Neither id is checked here against tb_nota or
   * tb_tags.
   */
  @Override
  public void addRel(final rel_tags_nota rel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRelTagsNota.insert(rel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one image row. A new image built with idImagen 0 gets a key chosen by SQLite under the
   * nullif rule.
   */
  @Override
  public void addImg(final tb_images img) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTbImages.insert(img);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle runs the DELETE once for this story. A story whose id matches no row deletes nothing
   * and does not fail.
   */
  @Override
  public void delateStory(final tb_historia story) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOftb_historia.handle(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one note by idNota in its own transaction. The entity's text fields play no part.
   */
  @Override
  public void delateNota(final tb_nota story) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOftb_nota.handle(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one tag by idTags. A tag with no matching row is a no-op.
   */
  @Override
  public void delateTag(final tb_tags story) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOftb_tags.handle(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes exactly one note–tag pair. Both ids must match the stored row for anything to be
   * deleted.
   */
  @Override
  public void delateRel(final rel_tags_nota rel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfrel_tags_nota.handle(rel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one image by idImagen inside a transaction.
   */
  @Override
  public void delateImg(final tb_images img) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOftb_images.handle(img);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored story that has the same idHistoria with this entity's name and
   * description. A missing row means a silent no-op.
   */
  @Override
  public void upStory(final tb_historia story) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOftb_historia.handle(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites all columns of the note with this idNota in one transaction. A constraint failure
   * throws and rolls back.
   */
  @Override
  public void upNota(final tb_nota story) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOftb_nota.handle(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Replaces a tag's text and idHistoria for the row keyed by idTags.
   */
  @Override
  public void upTag(final tb_tags story) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOftb_tags.handle(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the interface's default addStory body inside one transaction and passes this instance, so
   * that body's DAO calls use these same adapters. Platform transactions nest, so transactions
   * opened by those inner calls join this one, and the whole sequence commits or rolls back as a
   * unit. Unlike the single-statement writes, no suspending-transaction check is made first.
   */
  @Override
  public void addStory(final tb_historia story) {
    __db.beginTransaction();
    try {
      dataDAO.DefaultImpls.addStory(dataDAO_Impl.this, story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the default addNota body in one transaction, so every read and write it does through
   * this object sees a consistent database and is undone together if any step throws.
   */
  @Override
  public void addNota(final tb_nota story) {
    __db.beginTransaction();
    try {
      dataDAO.DefaultImpls.addNota(dataDAO_Impl.this, story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the default swapNotas body for positions from and target inside one transaction. If a
   * step in the middle throws, none of its changes stay, so the notes cannot be left half swapped.
   */
  @Override
  public void swapNotas(final int from, final int target) {
    __db.beginTransaction();
    try {
      dataDAO.DefaultImpls.swapNotas(dataDAO_Impl.this, from, target);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the default addTag body in one outer transaction, with the same
   * commit-or-rollback-together rule as addStory.
   */
  @Override
  public void addTag(final tb_tags story) {
    __db.beginTransaction();
    try {
      dataDAO.DefaultImpls.addTag(dataDAO_Impl.this, story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The default body's list is stored, then the transaction is marked successful before returning.
   * The finally block still runs endTransaction after the return statement, so the transaction is
   * committed before the caller gets the list.
   */
  @Override
  public List<tb_nota> getNotesByTags(final List<Integer> tags, final int histo) {
    __db.beginTransaction();
    try {
      List<tb_nota> _result = dataDAO.DefaultImpls.getNotesByTags(dataDAO_Impl.this, tags, histo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overload of getNotesByTags that adds a tipo filter. It is handled the same way: the default
   * body runs inside one transaction and its result is returned after a successful end.
   */
  @Override
  public List<tb_nota> getNotesByTags(final List<Integer> tags, final int histo, final int tipo) {
    __db.beginTransaction();
    try {
      List<tb_nota> _result = dataDAO.DefaultImpls.getNotesByTags(dataDAO_Impl.this, tags, histo, tipo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The shared statement is acquired before the transaction starts and released only after
   * endTransaction, so it stays held while it runs and is handed back for reuse even when
   * executeUpdateDelete throws.
   */
  @Override
  public void deleteALL() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns the next story id as max(idHistoria)+1, or 1 when the table is empty, because ifnull
   * turns the NULL max into 0. For ids 3, 5 and 9 the result is 10. An aggregate without GROUP BY
   * yields one row, so the list holds exactly one myId. The value is computed at read time and
   * reserves nothing.
   */
  @Override
  public List<myId> getStoriesIndex() {
    final String _sql = "select ifnull(max(idHistoria),0)+1  as id from tb_historia;";
    // The query is taken from a pool. The second argument is the number of placeholders, 0 here,
    // and it must match the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the live cursor rather than an in-memory copy, and null means
    // the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result has no column named id, so a changed alias fails here instead of
      // reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // getCount sizes the list up front. Each row then becomes one myId in cursor order.
      final List<myId> _result = new ArrayList<myId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(_cursorIndexOfId);
        _result.add(new myId(_item));
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws. Skipping
      // either step would leak the cursor or keep the pooled query from being reused.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_historia> getStoriesByID(final int ide) {
    // Returns the stories whose idHistoria equals ide, in a list that is empty when none exists.
    // The caller must check for emptiness instead of expecting exactly one element.
    final String _sql = "SELECT * FROM tb_historia WHERE idHistoria = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ide);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfDescripcion = CursorUtil.getColumnIndexOrThrow(_cursor, "descripcion");
      final List<tb_historia> _result = new ArrayList<tb_historia>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_historia _item;
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        final String _tmpNombre;
        // A NULL nombre or descripcion becomes a Java null in the rebuilt story, and any other
        // value is read as text.
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpDescripcion;
        if (_cursor.isNull(_cursorIndexOfDescripcion)) {
          _tmpDescripcion = null;
        } else {
          _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
        }
        // Builds a new story per row from the three columns, in constructor order id, nombre,
        // descripcion.
        _item = new tb_historia(_tmpIdHistoria,_tmpNombre,_tmpDescripcion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_historia> getStories() {
    // Lists every story with the highest idHistoria first. With the nullif insert rule that is
    // usually the newest story, but stories inserted with explicit ids sort only by their number.
    final String _sql = "SELECT * FROM tb_historia ORDER BY idHistoria DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfDescripcion = CursorUtil.getColumnIndexOrThrow(_cursor, "descripcion");
      final List<tb_historia> _result = new ArrayList<tb_historia>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_historia _item;
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpDescripcion;
        if (_cursor.isNull(_cursorIndexOfDescripcion)) {
          _tmpDescripcion = null;
        } else {
          _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
        }
        _item = new tb_historia(_tmpIdHistoria,_tmpNombre,_tmpDescripcion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<myId> getNotasIndex() {
    // Next note id as max(idNota)+1, or 1 for an empty table. For stored notes 1, 2 and 8 the
    // result is 9. The list always has one element.
    final String _sql = "select ifnull(max(idNota),0)+1  as id from tb_nota;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<myId> _result = new ArrayList<myId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(_cursorIndexOfId);
        _result.add(new myId(_item));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_nota> getnotaByID(final int id) {
    // Fetches notes by idNota. The list is empty when the id matches nothing, and all six columns
    // are mapped into the note.
    final String _sql = "SELECT * FROM tb_nota  WHERE idNota = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_nota> _result = new ArrayList<tb_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_nota _item;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpNota;
        if (_cursor.isNull(_cursorIndexOfNota)) {
          _tmpNota = null;
        } else {
          _tmpNota = _cursor.getString(_cursorIndexOfNota);
        }
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        // Arguments are in constructor order: id, nombre, nota, tipo, weight, idHistoria. Swapping
        // two int arguments here would compile but mix up the fields.
        _item = new tb_nota(_tmpIdNota,_tmpNombre,_tmpNota,_tmpTipo,_tmpWeight,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_nota> getnotas(final int histo) {
    // Notes of one story in ascending weight. Notes with equal weight have no defined order among
    // themselves.
    final String _sql = "SELECT * FROM tb_nota  WHERE idHistoria = ? ORDER BY weight";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, histo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_nota> _result = new ArrayList<tb_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_nota _item;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpNota;
        if (_cursor.isNull(_cursorIndexOfNota)) {
          _tmpNota = null;
        } else {
          _tmpNota = _cursor.getString(_cursorIndexOfNota);
        }
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_nota(_tmpIdNota,_tmpNombre,_tmpNota,_tmpTipo,_tmpWeight,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_nota> getnotas(final int histo, final String pattern) {
    // The same pattern is tested against both nombre and nota, and a note matching either is
    // returned. The caller supplies any wildcards: "%sea%" finds sea anywhere in either field,
    // while "sea" alone only matches text equal to it. SQLite's LIKE ignores case for ASCII
    // letters by default.
    final String _sql = "SELECT * FROM tb_nota  WHERE idHistoria = ? AND (nombre LIKE ? OR nota LIKE ?) ORDER BY weight";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, histo);
    _argIndex = 2;
    // A null pattern binds NULL to both LIKE placeholders. LIKE NULL is never true, so such a call
    // returns an empty list.
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    _argIndex = 3;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_nota> _result = new ArrayList<tb_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_nota _item;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpNota;
        if (_cursor.isNull(_cursorIndexOfNota)) {
          _tmpNota = null;
        } else {
          _tmpNota = _cursor.getString(_cursorIndexOfNota);
        }
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_nota(_tmpIdNota,_tmpNombre,_tmpNota,_tmpTipo,_tmpWeight,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_nota> getnotas(final int histo, final String name, final String nota) {
    // Exact match on both fields, which must both equal the arguments. Because = NULL is never
    // true in SQL, passing null for name or nota returns no rows, even for notes whose stored
    // column is NULL.
    final String _sql = "SELECT * FROM tb_nota  WHERE idHistoria = ? AND (nombre = ? AND nota = ?) ORDER BY weight";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, histo);
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    if (nota == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, nota);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_nota> _result = new ArrayList<tb_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_nota _item;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpNota;
        if (_cursor.isNull(_cursorIndexOfNota)) {
          _tmpNota = null;
        } else {
          _tmpNota = _cursor.getString(_cursorIndexOfNota);
        }
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_nota(_tmpIdNota,_tmpNombre,_tmpNota,_tmpTipo,_tmpWeight,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_nota> getnotas(final int histo, final int tipo) {
    // Notes of one story with a given tipo, in weight order. histo binds to index 1 and tipo to
    // index 2, as the WHERE clause lists them.
    final String _sql = "SELECT * FROM tb_nota WHERE idHistoria = ? AND tipo = ? ORDER BY weight";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, histo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tipo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_nota> _result = new ArrayList<tb_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_nota _item;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpNota;
        if (_cursor.isNull(_cursorIndexOfNota)) {
          _tmpNota = null;
        } else {
          _tmpNota = _cursor.getString(_cursorIndexOfNota);
        }
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_nota(_tmpIdNota,_tmpNombre,_tmpNota,_tmpTipo,_tmpWeight,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_nota> getnotas(final int histo, final int tipo, final String pattern) {
    // Combines the tipo filter with the two-field LIKE search. Four placeholders are used because
    // the pattern is bound twice, at indexes 3 and 4.
    final String _sql = "SELECT * FROM tb_nota WHERE idHistoria = ? AND tipo = ? AND (nombre LIKE ? OR nota LIKE ?) ORDER BY weight";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, histo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tipo);
    _argIndex = 3;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    _argIndex = 4;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_nota> _result = new ArrayList<tb_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_nota _item;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpNota;
        if (_cursor.isNull(_cursorIndexOfNota)) {
          _tmpNota = null;
        } else {
          _tmpNota = _cursor.getString(_cursorIndexOfNota);
        }
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_nota(_tmpIdNota,_tmpNombre,_tmpNota,_tmpTipo,_tmpWeight,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_nota> getnotas() {
    // Every note from all stories in one list, ordered only by weight. Notes of different stories
    // with similar weights end up interleaved.
    final String _sql = "SELECT * FROM tb_nota ORDER BY weight";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_nota> _result = new ArrayList<tb_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_nota _item;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpNota;
        if (_cursor.isNull(_cursorIndexOfNota)) {
          _tmpNota = null;
        } else {
          _tmpNota = _cursor.getString(_cursorIndexOfNota);
        }
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_nota(_tmpIdNota,_tmpNombre,_tmpNota,_tmpTipo,_tmpWeight,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<myId> getTagIndex() {
    // Next tag id as max(idTags)+1, or 1 for no tags. For example, tags 4 and 6 give 7.
    final String _sql = "select ifnull(max(idTags),0)+1  as id from tb_tags;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<myId> _result = new ArrayList<myId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(_cursorIndexOfId);
        _result.add(new myId(_item));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_tags> getTagByID(final int id) {
    // Looks up tags by idTags. The list is empty when no tag has that id.
    final String _sql = "SELECT * FROM tb_tags  WHERE idTags = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdTags = CursorUtil.getColumnIndexOrThrow(_cursor, "idTags");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_tags> _result = new ArrayList<tb_tags>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_tags _item;
        final int _tmpIdTags;
        _tmpIdTags = _cursor.getInt(_cursorIndexOfIdTags);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_tags(_tmpIdTags,_tmpTag,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_tags> getTags(final int histo) {
    // All tags of one story. There is no ORDER BY, so the list order is whatever SQLite returns.
    final String _sql = "SELECT * FROM tb_tags  WHERE idHistoria = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, histo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdTags = CursorUtil.getColumnIndexOrThrow(_cursor, "idTags");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_tags> _result = new ArrayList<tb_tags>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_tags _item;
        final int _tmpIdTags;
        _tmpIdTags = _cursor.getInt(_cursorIndexOfIdTags);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_tags(_tmpIdTags,_tmpTag,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_tags> getTags(final int histo, final String pattern) {
    // Tags of one story whose text matches a caller-built LIKE pattern such as "%hero%". A null
    // pattern binds NULL and returns nothing.
    final String _sql = "SELECT * FROM tb_tags  WHERE idHistoria = ? AND (tag LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, histo);
    _argIndex = 2;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdTags = CursorUtil.getColumnIndexOrThrow(_cursor, "idTags");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_tags> _result = new ArrayList<tb_tags>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_tags _item;
        final int _tmpIdTags;
        _tmpIdTags = _cursor.getInt(_cursorIndexOfIdTags);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_tags(_tmpIdTags,_tmpTag,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_tags> getTags() {
    // Reads the whole tag table across all stories, unfiltered and unsorted.
    final String _sql = "SELECT * FROM tb_tags";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdTags = CursorUtil.getColumnIndexOrThrow(_cursor, "idTags");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_tags> _result = new ArrayList<tb_tags>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_tags _item;
        final int _tmpIdTags;
        _tmpIdTags = _cursor.getInt(_cursorIndexOfIdTags);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_tags(_tmpIdTags,_tmpTag,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<myId> getTagsByNote(final int id) {
    // Returns the ids of the tags linked to one note. DISTINCT keeps each tag id once even if the
    // link table holds the same pair more than once. The inner join drops links whose tag row no
    // longer exists.
    final String _sql = "select distinct tb_tags.idTags as id from tb_tags inner join rel_tags_nota on rel_tags_nota.idTags = tb_tags.idTags where rel_tags_nota.idNota = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<myId> _result = new ArrayList<myId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(_cursorIndexOfId);
        _result.add(new myId(_item));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_tags> getTagsByType(final int histo, final int tipo) {
    // Finds the tags of one story that are linked to at least one note of the given tipo. The two
    // joins go from tag to link to note, and DISTINCT collapses a tag used by several such notes
    // into a single row.
    final String _sql = "SELECT DISTINCT tb_tags.idTags, tb_tags.tag, tb_tags.idHistoria FROM tb_tags INNER JOIN rel_tags_nota ON rel_tags_nota.idTags = tb_tags.idTags INNER JOIN tb_nota ON tb_nota.idNota = rel_tags_nota.idNota WHERE tb_nota.tipo = ? AND tb_tags.idHistoria = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The SQL compares tipo first and idHistoria second, so tipo binds to index 1 even though
    // histo comes first in the parameter list. Swapping these two binds would silently filter by
    // the wrong values.
    _statement.bindLong(_argIndex, tipo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, histo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdTags = CursorUtil.getColumnIndexOrThrow(_cursor, "idTags");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_tags> _result = new ArrayList<tb_tags>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_tags _item;
        final int _tmpIdTags;
        _tmpIdTags = _cursor.getInt(_cursorIndexOfIdTags);
        final String _tmpTag;
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getString(_cursorIndexOfTag);
        }
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item = new tb_tags(_tmpIdTags,_tmpTag,_tmpIdHistoria);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_nota> getNotesByTagsEND(final List<Integer> tags, final int histo, final int tam) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds the SQL at run time because the IN list needs one placeholder per tag id. The text is
    // fixed apart from that list, and every value still goes in as a bound argument.
    _stringBuilder.append("SELECT tb_nota.idNota,tb_nota.nombre,tb_nota.nota,tb_nota.tipo,tb_nota.weight,tb_nota.idHistoria FROM tb_nota INNER JOIN rel_tags_nota ON rel_tags_nota.idNota = tb_nota.idNota WHERE tb_nota.idHistoria = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND rel_tags_nota.idTags IN (");
    final int _inputSize = tags.size();
    // Appends _inputSize comma-separated placeholders, for example "?,?,?" for three tags. An
    // empty list appends none, leaving IN ().
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Grouping by note and counting the distinct matched tags keeps only notes linked to exactly
    // tam of the listed tags. For tags [4, 7] and tam 2, a note tagged 4, 7 and 9 counts 2,
    // because 9 is filtered out by IN, so it is kept; a note tagged only 4 counts 1 and is
    // dropped.
    _stringBuilder.append(") GROUP BY tb_nota.idNota HAVING COUNT(DISTINCT rel_tags_nota.idTags) = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY tb_nota.weight");
    final String _sql = _stringBuilder.toString();
    // One placeholder for histo, one per tag and one for tam. For three tags that gives 1 + 3 + 1
    // = 5.
    final int _argCount = 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, histo);
    _argIndex = 2;
    for (Integer _item : tags) {
      // A null element in tags binds NULL, which never matches in IN, so it adds nothing to the
      // count. It also lowers the largest count a note can reach.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Resets the index to the slot after the last tag placeholder. With two tags histo sits at 1,
    // the tags at 2 and 3, and tam at 4 = 2 + 2.
    _argIndex = 2 + _inputSize;
    // tam is used exactly as passed, not derived from tags. Passing tags.size() with no duplicate
    // or null ids requires every listed tag, while a larger value returns nothing.
    _statement.bindLong(_argIndex, tam);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_nota> _result = new ArrayList<tb_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Named _item_1 so it does not clash with the loop variable _item used for the tag ids
        // above.
        final tb_nota _item_1;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpNota;
        if (_cursor.isNull(_cursorIndexOfNota)) {
          _tmpNota = null;
        } else {
          _tmpNota = _cursor.getString(_cursorIndexOfNota);
        }
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item_1 = new tb_nota(_tmpIdNota,_tmpNombre,_tmpNota,_tmpTipo,_tmpWeight,_tmpIdHistoria);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_nota> getNotesByTagsEND(final List<Integer> tags, final int histo, final int tipo,
      final int tam) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Same all-tags query with a tipo filter added before the IN list. Placeholders run histo,
    // tipo, then the tags, then tam.
    _stringBuilder.append("SELECT tb_nota.idNota,tb_nota.nombre,tb_nota.nota,tb_nota.tipo,tb_nota.weight,tb_nota.idHistoria FROM tb_nota INNER JOIN rel_tags_nota ON rel_tags_nota.idNota = tb_nota.idNota WHERE tb_nota.idHistoria = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND tb_nota.tipo = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND rel_tags_nota.idTags IN (");
    final int _inputSize = tags.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") GROUP BY tb_nota.idNota HAVING COUNT(DISTINCT rel_tags_nota.idTags) = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY tb_nota.weight");
    final String _sql = _stringBuilder.toString();
    // Two leading placeholders plus the tags plus tam. For tags [3, 5] the count is 2 + 2 + 1 = 5.
    final int _argCount = 2 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, histo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tipo);
    _argIndex = 3;
    for (Integer _item : tags) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // tam goes after the tags. With two tags histo is at 1, tipo at 2, the tags at 3 and 4, and
    // tam at 5 = 3 + 2.
    _argIndex = 3 + _inputSize;
    _statement.bindLong(_argIndex, tam);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfIdHistoria = CursorUtil.getColumnIndexOrThrow(_cursor, "idHistoria");
      final List<tb_nota> _result = new ArrayList<tb_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_nota _item_1;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final String _tmpNota;
        if (_cursor.isNull(_cursorIndexOfNota)) {
          _tmpNota = null;
        } else {
          _tmpNota = _cursor.getString(_cursorIndexOfNota);
        }
        final int _tmpTipo;
        _tmpTipo = _cursor.getInt(_cursorIndexOfTipo);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpIdHistoria;
        _tmpIdHistoria = _cursor.getInt(_cursorIndexOfIdHistoria);
        _item_1 = new tb_nota(_tmpIdNota,_tmpNombre,_tmpNota,_tmpTipo,_tmpWeight,_tmpIdHistoria);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<rel_tags_nota> getRels() {
    // Every note–tag pair in the database, unsorted. Each row becomes a rel_tags_nota built as
    // (idNota, idTags).
    final String _sql = "SELECT * FROM rel_tags_nota";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final int _cursorIndexOfIdTags = CursorUtil.getColumnIndexOrThrow(_cursor, "idTags");
      final List<rel_tags_nota> _result = new ArrayList<rel_tags_nota>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final rel_tags_nota _item;
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        final int _tmpIdTags;
        _tmpIdTags = _cursor.getInt(_cursorIndexOfIdTags);
        _item = new rel_tags_nota(_tmpIdNota,_tmpIdTags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<myId> getImgIndex() {
    // Next image id as max(idImagen)+1, or 1 for no images. The list always holds a single myId.
    final String _sql = "select ifnull(max(idImagen),0)+1  as id from tb_images;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<myId> _result = new ArrayList<myId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(_cursorIndexOfId);
        _result.add(new myId(_item));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_images> getImageByNote(final int nota) {
    // All images attached to one note. The list is empty for a note with none.
    final String _sql = "SELECT tb_images.idImagen, tb_images.nombre, tb_images.idNota  FROM tb_images WHERE tb_images.idNota = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nota);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdImagen = CursorUtil.getColumnIndexOrThrow(_cursor, "idImagen");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final List<tb_images> _result = new ArrayList<tb_images>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_images _item;
        final int _tmpIdImagen;
        _tmpIdImagen = _cursor.getInt(_cursorIndexOfIdImagen);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        _item = new tb_images(_tmpIdImagen,_tmpNombre,_tmpIdNota);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_images> getImageByNote3(final int nota) {
    // At most three images of a note. With no ORDER BY, which three come back is up to SQLite.
    final String _sql = "SELECT tb_images.idImagen, tb_images.nombre, tb_images.idNota  FROM tb_images WHERE tb_images.idNota = ? Limit 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nota);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdImagen = CursorUtil.getColumnIndexOrThrow(_cursor, "idImagen");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final List<tb_images> _result = new ArrayList<tb_images>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_images _item;
        final int _tmpIdImagen;
        _tmpIdImagen = _cursor.getInt(_cursorIndexOfIdImagen);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        _item = new tb_images(_tmpIdImagen,_tmpNombre,_tmpIdNota);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<tb_images> getImageByHis(final int historia) {
    // Images of every note in one story, found through their note. The inner join leaves out
    // images whose idNota matches no note row.
    final String _sql = "SELECT tb_images.idImagen, tb_images.nombre, tb_images.idNota  FROM tb_images INNER JOIN tb_nota ON tb_nota.idNota = tb_images.idNota WHERE tb_nota.idHistoria = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, historia);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdImagen = CursorUtil.getColumnIndexOrThrow(_cursor, "idImagen");
      final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
      final int _cursorIndexOfIdNota = CursorUtil.getColumnIndexOrThrow(_cursor, "idNota");
      final List<tb_images> _result = new ArrayList<tb_images>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final tb_images _item;
        final int _tmpIdImagen;
        _tmpIdImagen = _cursor.getInt(_cursorIndexOfIdImagen);
        final String _tmpNombre;
        if (_cursor.isNull(_cursorIndexOfNombre)) {
          _tmpNombre = null;
        } else {
          _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
        }
        final int _tmpIdNota;
        _tmpIdNota = _cursor.getInt(_cursorIndexOfIdNota);
        _item = new tb_images(_tmpIdImagen,_tmpNombre,_tmpIdNota);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list, as no column in these tables needs a type converter: every column is
   * read and bound as an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
