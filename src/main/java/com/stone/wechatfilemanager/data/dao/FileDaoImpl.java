/*
 * Implements FileDao on the given Room database. Two statement adapters are built once in the
 * constructor: one inserts entities into the files table and one deletes them by id. Each write
 * runs in a transaction that commits only if the adapter call returns without throwing. queryAll
 * copies every row through a cursor into a FileEntity array.
 */
package com.stone.wechatfilemanager.data.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.List;

@SuppressWarnings("unchecked")
public class FileDaoImpl implements FileDao {
    private final RoomDatabase __db;

    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfFileEntity;

    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfFileEntity;

    public FileDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFileEntity = new android.arch.persistence.room.EntityInsertionAdapter<FileEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a new FileEntity gets the next
                // autoincrement id while a non-zero id is stored as given. OR IGNORE skips,
                // without error, any row that clashes with an existing id, file_path or file_name.
                return "INSERT OR IGNORE INTO `files`(`id`,`type`,`time_section`,`file_size`,`file_name`,`file_path`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FileEntity value) {
                // Positions 1 to 6 follow the column order in the INSERT above, and the two must
                // change together.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getType());
                stmt.bindLong(3, value.getTimeSection());
                stmt.bindLong(4, value.getFileSize());
                // A null name or path is bound as SQL NULL. SQLite unique indexes treat NULLs as
                // distinct, so such rows are not skipped as duplicates.
                if (value.getFileName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFileName());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFilePath());
                }
            }
        };
        this.__deletionAdapterOfFileEntity = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<FileEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the id is matched, so an entity whose id is 0 or not in the table deletes
                // nothing.
                return "DELETE FROM `files` WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FileEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void insertAll(List<FileEntity> fileEntity) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back. A batch is therefore written whole or not at all, and the exception still reaches
        // the caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFileEntity.insert(fileEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(FileEntity... fileEntity) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfFileEntity.handleMultiple(fileEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public FileEntity[] queryAll() {
        final String _sql = "SELECT * FROM files";
        // The query takes no arguments, hence the 0 bind count. The statement is returned to
        // Room's pool in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once before the loop. A missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTimeSection = _cursor.getColumnIndexOrThrow("time_section");
            final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
            final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
            final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
            // Sized from the row count up front, so an empty table yields an empty array, not
            // null.
            final FileEntity[] _result = new FileEntity[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final FileEntity _item;
                _item = new FileEntity();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setTimeSection(_cursor.getInt(_cursorIndexOfTimeSection));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
