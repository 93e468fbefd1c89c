/*
 * Implements the Room database over five SQLite tables (tb_nota, tb_historia, tb_tags,
 * rel_tags_nota, tb_images): it creates, validates, drops and clears them and hands out one shared
 * DAO. createOpenHelper wraps a RoomOpenHelper delegate in the configured helper factory, so the
 * delegate's methods run when the file is created, opened or migrated. onOpen stores the database,
 * enables foreign keys and starts the invalidation tracker built from createInvalidationTracker's
 * table list. Registered callbacks in mCallbacks are told about creation, destructive drops and
 * each open.
 */
package com.jalvazo.storiesstock.SQLBD;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The open helper, invalidation tracker, clearAllTables and schema validation all name the same
 * five tables, so adding a table means updating each of them.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Lazily built DAO; volatile so a thread reading it outside the lock in DataDao sees a fully
     * constructed instance.
     */
    private volatile dataDAO _dataDAO;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate for schema version 4: RoomOpenHelper calls createAllTables for a new file,
        // onValidateSchema to compare tables with the expected layout, and dropAllTables when it
        // rebuilds.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // tb_nota refers to tb_historia before that table exists; SQLite checks foreign
                // keys only when rows change, so creation order does not matter. Both clauses
                // cascade, so deleting or renumbering a tb_historia row removes or updates its
                // notes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_nota` (`idNota` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT, `nota` TEXT, `tipo` INTEGER NOT NULL, `weight` INTEGER NOT NULL DEFAULT 0, `idHistoria` INTEGER NOT NULL, FOREIGN KEY(`idHistoria`) REFERENCES `tb_historia`(`idHistoria`) ON UPDATE CASCADE ON DELETE CASCADE )");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_historia` (`idHistoria` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT, `descripcion` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_tags` (`idTags` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL, `idHistoria` INTEGER NOT NULL, FOREIGN KEY(`idHistoria`) REFERENCES `tb_historia`(`idHistoria`) ON UPDATE CASCADE ON DELETE CASCADE )");
                // The composite key (idNota, idTags) allows each note-tag pair at most once, and
                // removing either side deletes the link through the cascades.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_tags_nota` (`idNota` INTEGER NOT NULL, `idTags` INTEGER NOT NULL, PRIMARY KEY(`idNota`, `idTags`), FOREIGN KEY(`idNota`) REFERENCES `tb_nota`(`idNota`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`idTags`) REFERENCES `tb_tags`(`idTags`) ON UPDATE CASCADE ON DELETE CASCADE )");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_images` (`idImagen` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT, `idNota` INTEGER NOT NULL, FOREIGN KEY(`idNota`) REFERENCES `tb_nota`(`idNota`) ON UPDATE CASCADE ON DELETE CASCADE )");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash, the same string passed to RoomOpenHelper below; a
                // later open compares the two to detect a file whose schema no longer matches this
                // code.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'be708dcf2a8d1bc5583c0eb2c12104b3')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `tb_nota`");
                _db.execSQL("DROP TABLE IF EXISTS `tb_historia`");
                _db.execSQL("DROP TABLE IF EXISTS `tb_tags`");
                _db.execSQL("DROP TABLE IF EXISTS `rel_tags_nota`");
                _db.execSQL("DROP TABLE IF EXISTS `tb_images`");
                // After the drops, each registered callback learns the data was discarded; a null
                // list skips this.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs only for a newly created file and forwards the event to every registered
            // callback.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                AppDatabase_Impl.this.mDatabase = _db;
                // SQLite leaves foreign keys off on each connection by default; without this, the
                // CASCADE clauses in the table definitions would not fire.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection for the tables listed in
                // createInvalidationTracker.
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Before a migration runs, removes FTS sync triggers through DBUtil; this schema
            // declares no FTS tables.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds in the file. The first mismatch is returned with both
            // descriptions, so success needs all five tables to match.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsTbNota = new HashMap<>(6);
                // Column arguments are name, SQL type, not-null flag, position in the primary key
                // (0 when not part of it), default value and a source flag; idNota is the only key
                // column here.
                _columnsTbNota.put("idNota", new TableInfo.Column("idNota", "INTEGER", true, 1, null, 1));
                _columnsTbNota.put("nombre", new TableInfo.Column("nombre", "TEXT", false, 0, null, 1));
                _columnsTbNota.put("nota", new TableInfo.Column("nota", "TEXT", false, 0, null, 1));
                _columnsTbNota.put("tipo", new TableInfo.Column("tipo", "INTEGER", true, 0, null, 1));
                // This is the only column with a default; "0" mirrors DEFAULT 0 in the CREATE
                // statement.
                _columnsTbNota.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, "0", 1));
                _columnsTbNota.put("idHistoria", new TableInfo.Column("idHistoria", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTbNota = new HashSet<>(1);
                _foreignKeysTbNota.add(new TableInfo.ForeignKey("tb_historia", "CASCADE", "CASCADE", Arrays.asList("idHistoria"), Arrays.asList("idHistoria")));
                HashSet<TableInfo.Index> _indicesTbNota = new HashSet<>(0);
                TableInfo _infoTbNota = new TableInfo("tb_nota", _columnsTbNota, _foreignKeysTbNota, _indicesTbNota);
                TableInfo _existingTbNota = TableInfo.read(_db, "tb_nota");
                if (!_infoTbNota.equals(_existingTbNota)) {
                    return new RoomOpenHelper.ValidationResult(false, "tb_nota(com.jalvazo.storiesstock.SQLBD.tb_nota).\n Expected:\n" + _infoTbNota + "\n Found:\n" + _existingTbNota);
                }
                HashMap<String, TableInfo.Column> _columnsTbHistoria = new HashMap<>(3);
                _columnsTbHistoria.put("idHistoria", new TableInfo.Column("idHistoria", "INTEGER", true, 1, null, 1));
                _columnsTbHistoria.put("nombre", new TableInfo.Column("nombre", "TEXT", false, 0, null, 1));
                _columnsTbHistoria.put("descripcion", new TableInfo.Column("descripcion", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTbHistoria = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTbHistoria = new HashSet<>(0);
                TableInfo _infoTbHistoria = new TableInfo("tb_historia", _columnsTbHistoria, _foreignKeysTbHistoria, _indicesTbHistoria);
                TableInfo _existingTbHistoria = TableInfo.read(_db, "tb_historia");
                if (!_infoTbHistoria.equals(_existingTbHistoria)) {
                    return new RoomOpenHelper.ValidationResult(false, "tb_historia(com.jalvazo.storiesstock.SQLBD.tb_historia).\n Expected:\n" + _infoTbHistoria + "\n Found:\n" + _existingTbHistoria);
                }
                HashMap<String, TableInfo.Column> _columnsTbTags = new HashMap<>(3);
                _columnsTbTags.put("idTags", new TableInfo.Column("idTags", "INTEGER", true, 1, null, 1));
                _columnsTbTags.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, 1));
                _columnsTbTags.put("idHistoria", new TableInfo.Column("idHistoria", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTbTags = new HashSet<>(1);
                _foreignKeysTbTags.add(new TableInfo.ForeignKey("tb_historia", "CASCADE", "CASCADE", Arrays.asList("idHistoria"), Arrays.asList("idHistoria")));
                HashSet<TableInfo.Index> _indicesTbTags = new HashSet<>(0);
                TableInfo _infoTbTags = new TableInfo("tb_tags", _columnsTbTags, _foreignKeysTbTags, _indicesTbTags);
                TableInfo _existingTbTags = TableInfo.read(_db, "tb_tags");
                if (!_infoTbTags.equals(_existingTbTags)) {
                    return new RoomOpenHelper.ValidationResult(false, "tb_tags(com.jalvazo.storiesstock.SQLBD.tb_tags).\n Expected:\n" + _infoTbTags + "\n Found:\n" + _existingTbTags);
                }
                HashMap<String, TableInfo.Column> _columnsRelTagsNota = new HashMap<>(2);
                // Positions 1 and 2 make idNota and idTags the first and second parts of the key,
                // matching PRIMARY KEY(idNota, idTags).
                _columnsRelTagsNota.put("idNota", new TableInfo.Column("idNota", "INTEGER", true, 1, null, 1));
                _columnsRelTagsNota.put("idTags", new TableInfo.Column("idTags", "INTEGER", true, 2, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysRelTagsNota = new HashSet<>(2);
                // There is one foreign key per parent table; because they are held in a HashSet,
                // their order does not affect the comparison.
                _foreignKeysRelTagsNota.add(new TableInfo.ForeignKey("tb_nota", "CASCADE", "CASCADE", Arrays.asList("idNota"), Arrays.asList("idNota")));
                _foreignKeysRelTagsNota.add(new TableInfo.ForeignKey("tb_tags", "CASCADE", "CASCADE", Arrays.asList("idTags"), Arrays.asList("idTags")));
                HashSet<TableInfo.Index> _indicesRelTagsNota = new HashSet<>(0);
                TableInfo _infoRelTagsNota = new TableInfo("rel_tags_nota", _columnsRelTagsNota, _foreignKeysRelTagsNota, _indicesRelTagsNota);
                TableInfo _existingRelTagsNota = TableInfo.read(_db, "rel_tags_nota");
                if (!_infoRelTagsNota.equals(_existingRelTagsNota)) {
                    return new RoomOpenHelper.ValidationResult(false, "rel_tags_nota(com.jalvazo.storiesstock.SQLBD.rel_tags_nota).\n Expected:\n" + _infoRelTagsNota + "\n Found:\n" + _existingRelTagsNota);
                }
                HashMap<String, TableInfo.Column> _columnsTbImages = new HashMap<>(3);
                _columnsTbImages.put("idImagen", new TableInfo.Column("idImagen", "INTEGER", true, 1, null, 1));
                _columnsTbImages.put("nombre", new TableInfo.Column("nombre", "TEXT", false, 0, null, 1));
                _columnsTbImages.put("idNota", new TableInfo.Column("idNota", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTbImages = new HashSet<>(1);
                _foreignKeysTbImages.add(new TableInfo.ForeignKey("tb_nota", "CASCADE", "CASCADE", Arrays.asList("idNota"), Arrays.asList("idNota")));
                HashSet<TableInfo.Index> _indicesTbImages = new HashSet<>(0);
                TableInfo _infoTbImages = new TableInfo("tb_images", _columnsTbImages, _foreignKeysTbImages, _indicesTbImages);
                TableInfo _existingTbImages = TableInfo.read(_db, "tb_images");
                if (!_infoTbImages.equals(_existingTbImages)) {
                    return new RoomOpenHelper.ValidationResult(false, "tb_images(com.jalvazo.storiesstock.SQLBD.tb_images).\n Expected:\n" + _infoTbImages + "\n Found:\n" + _existingTbImages);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "be708dcf2a8d1bc5583c0eb2c12104b3", "8951e428f421ea2ea2b5b2dc0145a630");
        // Builds the helper configuration from the context, the file name and the Room helper as
        // callback, then lets the configured factory create the helper.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // These are the tables watched for change notifications. No shadow tables or views exist,
        // so both maps stay empty; the names must match the tables created above.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_nota", "tb_historia", "tb_tags", "rel_tags_nota", "tb_images");
    }

    /**
     * Deletes every row of all five tables in one transaction, then checkpoints and vacuums the
     * file; calls from the main thread are rejected.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // On API 21 and above, foreign-key checks are deferred inside the transaction; older
        // versions switch the checks off instead.
        boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // Deferring moves the key checks to commit time, when all five tables are empty,
                // so the delete order cannot cause a failure.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            _db.execSQL("DELETE FROM `tb_nota`");
            _db.execSQL("DELETE FROM `tb_historia`");
            _db.execSQL("DELETE FROM `tb_tags`");
            _db.execSQL("DELETE FROM `rel_tags_nota`");
            _db.execSQL("DELETE FROM `tb_images`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even if a delete throws; without setTransactionSuccessful, the deletes roll
            // back.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Forces a full WAL checkpoint so the deletions reach the main file before VACUUM; the
            // cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped while an outer transaction is
            // still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Tells Room which type-converter classes the DAO implementation needs, keyed by the DAO
     * interface.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(dataDAO.class, dataDAO_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Returns one shared DAO per database. A non-null volatile read skips the lock; otherwise the
     * field is checked again under the lock, so concurrent callers cannot create two instances.
     */
    @Override
    public dataDAO DataDao() {
        dataDAO _dataDAO;
        if (this._dataDAO != null) {
            return this._dataDAO;
        }
        synchronized (this) {
            if (this._dataDAO == null) {
                this._dataDAO = new dataDAO_Impl(this);
            }
            _dataDAO = this._dataDAO;
        }
        return _dataDAO;
    }
}
