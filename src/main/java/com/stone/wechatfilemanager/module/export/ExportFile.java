/*
 * Pairs an exported file with mutable selection and audio-state flags that the adapters draw and
 * the fragment updates.
 */
package com.stone.wechatfilemanager.module.export;

import java.io.File;

/**
 * 获取到的导出文件实体类，一个文件就构成了一个实体类的对象
 */
class ExportFile {

    public final File file;

    boolean selected;
    boolean playing;
    boolean paused;

    ExportFile(File file) {
        this.file = file;
    }
}
