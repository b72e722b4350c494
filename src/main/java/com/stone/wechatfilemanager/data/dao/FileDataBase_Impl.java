package com.stone.wechatfilemanager.data.dao;

import android.arch.b.b.f;
import android.arch.b.b.h;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class FileDataBase_Impl extends FileDataBase {
    /**
     * volatile so that the unlocked read in fileDao never sees a partly built DAO.
     */
    private volatile FileDao _fileDao;

    @Override
    protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
        final h _openCallback = new h(configuration, new h.a_2(1) {
            @Override
            public void b(android.arch.b.a.b_2 _db) {
                // file_name and file_path may be NULL. id is assigned by SQLite.
                _db.c("CREATE TABLE IF NOT EXISTS `files` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `time_section` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `file_name` TEXT, `file_path` TEXT)");
                // Names are unique across the whole table, as well as paths. Of two files with the
                // same name in different folders, only the first one inserted is kept. SQLite
                // unique indexes allow many NULLs.
                _db.c("CREATE UNIQUE INDEX `index_files_file_path` ON `files` (`file_path`)");
                _db.c("CREATE UNIQUE INDEX `index_files_file_name` ON `files` (`file_name`)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must stay identical to the string passed together with this callback
                // below.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dd53541b4f4fbdbbb4917446f47c3f0b\")");
            }

            @Override
            public void a(android.arch.b.a.b_2 _db) {
                // Existing rows are dropped, not migrated.
                _db.c("DROP TABLE IF EXISTS `files`");
            }

            @Override
            protected void d(android.arch.b.a.b_2 _db) {
                if (FileDataBase_Impl.this.b != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.b.size(); _i < _size; _i++) {
                        ((f.b_2) FileDataBase_Impl.this.b.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void c(android.arch.b.a.b_2 _db) {
                // The database reference is stored before the registered callbacks run, so they
                // can already use it.
                FileDataBase_Impl.this.a = _db;
                FileDataBase_Impl.this.a(_db);
                if (FileDataBase_Impl.this.b != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.b.size(); _i < _size; _i++) {
                        ((f.b_2) FileDataBase_Impl.this.b.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(android.arch.b.a.b_2 _db) {
                // Must mirror the CREATE statements exactly, including nullability, the primary
                // key position and index uniqueness. Any difference makes opening the database
                // throw.
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsFiles = new HashMap<String, android.arch.b.b.b.a_2.a_3>(6);
                _columnsFiles.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                _columnsFiles.put("type", new android.arch.b.b.b.a_2.a_3("type", "INTEGER", true, 0));
                _columnsFiles.put("time_section", new android.arch.b.b.b.a_2.a_3("time_section", "INTEGER", true, 0));
                _columnsFiles.put("file_size", new android.arch.b.b.b.a_2.a_3("file_size", "INTEGER", true, 0));
                _columnsFiles.put("file_name", new android.arch.b.b.b.a_2.a_3("file_name", "TEXT", false, 0));
                _columnsFiles.put("file_path", new android.arch.b.b.b.a_2.a_3("file_path", "TEXT", false, 0));
                final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysFiles = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
                final HashSet<android.arch.b.b.b.a_2.d> _indicesFiles = new HashSet<android.arch.b.b.b.a_2.d>(2);
                _indicesFiles.add(new android.arch.b.b.b.a_2.d("index_files_file_path", true, Arrays.asList("file_path")));
                _indicesFiles.add(new android.arch.b.b.b.a_2.d("index_files_file_name", true, Arrays.asList("file_name")));
                final android.arch.b.b.b.a_2 _infoFiles = new android.arch.b.b.b.a_2("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
                final android.arch.b.b.b.a_2 _existingFiles = android.arch.b.b.b.a_2.a(_db, "files");
                if (! _infoFiles.equals(_existingFiles)) {
                    throw new IllegalStateException("Migration didn't properly handle files(com.stone.wechatfilemanager.data.dao.FileEntity).\n"
                            + " Expected:\n" + _infoFiles + "\n"
                            + " Found:\n" + _existingFiles);
                }
            }
        }, "dd53541b4f4fbdbbb4917446f47c3f0b");
        final android.arch.b.a.c.b_2 _sqliteConfig = android.arch.b.a.c.b_2.a(configuration.b)
                .a(configuration.c)
                .a(_openCallback)
                .a();
        final android.arch.b.a.c _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected android.arch.b.b.d c() {
        return new android.arch.b.b.d(this, "files");
    }

    @Override
    public FileDao fileDao() {
        // Double-checked: a first read without the lock, then a second check inside it, so only
        // one FileDaoImpl is ever built.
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
