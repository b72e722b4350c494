/*
 * Plain holder for one row of the files table. FileDaoImpl binds its getters into the INSERT and
 * fills it through setters when reading. FileLoader.insertFile builds one per accepted scanned
 * file.
 */
package com.stone.wechatfilemanager.data.dao;

public class FileEntity {

    /**
     * Stays 0 until stored, and FileDaoImpl's insert turns 0 into NULL so the database assigns the
     * value.
     */
    private int id;

    /**
     * Copied from FileItem, with 1 kept only for names ending in .mp4 or .mov.
     */
    private int type;

    /**
     * Age bucket from 0 to 12, computed by FileLoader.ageBucket when the entity was built.
     */
    private int timeSection;

    private long fileSize;

    private String fileName;

    private String filePath;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTimeSection() {
        return this.timeSection;
    }

    public void setTimeSection(int timeSection) {
        this.timeSection = timeSection;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getFileName() {
        return this.fileName;
    }
}
