/*
 * Concrete FileDataBase that tells Room how to create, open and check the files table, and hands
 * out the FileDao. createOpenHelper wraps a RoomOpenHelper delegate for schema version 1. Room
 * calls createAllTables for a new database file, validateMigration after migrations run, and
 * onOpen each time the database opens. The same identity hash string is written to
 * room_master_table and passed to RoomOpenHelper, which compares the two on open. fileDao lazily
 * creates one FileDaoImpl bound to this instance.
 */
package com.stone.wechatfilemanager.data.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class FileDataBase_Impl extends FileDataBase {
    /**
     * volatile lets the unlocked first read in fileDao see a fully built FileDaoImpl.
     */
    private volatile FileDao _fileDao;

    @Override
    protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // id is an autoincrement key, so the NULL that FileDaoImpl's nullif sends for a
                // new entity becomes the next id. Only file_name and file_path may be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `files` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `time_section` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `file_name` TEXT, `file_path` TEXT)");
                // These two unique indexes make INSERT OR IGNORE skip any file whose path or name
                // is already stored, even when the other field differs.
                _db.execSQL("CREATE UNIQUE INDEX `index_files_file_path` ON `files` (`file_path`)");
                _db.execSQL("CREATE UNIQUE INDEX `index_files_file_name` ON `files` (`file_name`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // OR REPLACE keeps a single row however often this runs. The string must stay
                // equal to the one passed to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dd53541b4f4fbdbbb4917446f47c3f0b\")");
            }

            @Override
            public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Drops only files and leaves room_master_table in place.
                _db.execSQL("DROP TABLE IF EXISTS `files`");
            }

            @Override
            protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Forwards creation to each registered callback in order. A null list means none
                // were registered.
                if (FileDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) FileDataBase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // The database reference and invalidation tracker are set before the callbacks
                // run, so a callback can already use them.
                FileDataBase_Impl.this.mDatabase = _db;
                FileDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (FileDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) FileDataBase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Each Column gives the name, SQL type, not-null flag and primary-key position. id
                // sits at position 1, and 0 for the others means they are outside the key.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsFiles = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(6);
                _columnsFiles.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
                _columnsFiles.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "INTEGER", true, 0));
                _columnsFiles.put("time_section", new android.arch.persistence.room.util.TableInfo.Column("time_section", "INTEGER", true, 0));
                _columnsFiles.put("file_size", new android.arch.persistence.room.util.TableInfo.Column("file_size", "INTEGER", true, 0));
                _columnsFiles.put("file_name", new android.arch.persistence.room.util.TableInfo.Column("file_name", "TEXT", false, 0));
                _columnsFiles.put("file_path", new android.arch.persistence.room.util.TableInfo.Column("file_path", "TEXT", false, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysFiles = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesFiles = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(2);
                _indicesFiles.add(new android.arch.persistence.room.util.TableInfo.Index("index_files_file_path", true, Arrays.asList("file_path")));
                _indicesFiles.add(new android.arch.persistence.room.util.TableInfo.Index("index_files_file_name", true, Arrays.asList("file_name")));
                final android.arch.persistence.room.util.TableInfo _infoFiles = new android.arch.persistence.room.util.TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
                final android.arch.persistence.room.util.TableInfo _existingFiles = android.arch.persistence.room.util.TableInfo.read(_db, "files");
                // Any difference in columns, indexes or foreign keys against the table read from
                // disk throws, and the message shows both descriptions.
                if (! _infoFiles.equals(_existingFiles)) {
                    throw new IllegalStateException("Migration didn't properly handle files(com.stone.wechatfilemanager.data.dao.FileEntity).\n"
                            + " Expected:\n" + _infoFiles + "\n"
                            + " Found:\n" + _existingFiles);
                }
            }
        }, "dd53541b4f4fbdbbb4917446f47c3f0b");
        final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The helper comes from the factory in the configuration, so the builder chooses the
        // SQLite implementation.
        final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
        // Change notifications are tracked for the files table only.
        return new android.arch.persistence.room.InvalidationTracker(this, "files");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `files`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete, the write-ahead log is checkpointed and the file compacted with
            // VACUUM. SQLite cannot run VACUUM inside a transaction, so it is skipped while an
            // outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public FileDao fileDao() {
        // Double-checked locking: the common path reads without a lock, and the synchronized block
        // ensures one FileDaoImpl per database instance.
        if (_fileDao != null) {
            return _fileDao;
        } else {
            synchronized(this) {
                if(_fileDao == null) {
                    _fileDao = new FileDaoImpl(this);
                }
                return _fileDao;
            }
        }
    }
}
