/*
 * Data access for the files table: bulk insert, delete by entity, and read all.
 */
package com.stone.wechatfilemanager.data.dao;

import java.util.List;

public interface FileDao {

    FileEntity[] queryAll();

    void insertAll(List<FileEntity> fileEntity);

    void delete(FileEntity... fileEntity);

}
