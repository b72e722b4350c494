package com.stone.wechatfilemanager.data.source;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.List;

/**
 * 扫描垃圾文件的类
 */
public class JunkScanner {
    private JunkScanner() {

    }

    public static JunkScanner getInstance() {
        return ScannerHolder.INSTANCE;
    }

    /**
     * A path that is itself a file is emitted even if empty or named .nomedia; files inside
     * folders are emitted only when non-empty and not .nomedia. Disposal is checked on entry to
     * each call, so a disposed stream stops at the next subdirectory rather than mid-folder.
     */
    private void scanFile(File rootDir, ObservableEmitter<FileItem> emitter, int type) {
        if (!emitter.isDisposed()) {
            if (rootDir.isFile()) {
                emitter.onNext(new FileItem(rootDir,type));
            } else {
                File[] files = rootDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File temp : files) {
                        if (temp.isDirectory()) {
                            scanFile(temp, emitter,type);
                        } else if (temp.length() > 0 && !temp.getName().equals(".nomedia")) {
                            emitter.onNext(new FileItem(temp,type));
                        }
                    }
                }
            }
        }
    }

    private void scanWildcard(String path, ObservableEmitter<FileItem> emitter, int type) {
        File temp = new File(path);
        File parent = temp.getParentFile();
        String wildCard = temp.getName().substring(1);
        if (parent.exists() && parent.isDirectory()) {
            File[] files = parent.listFiles();
            if (files != null && files.length > 0) {
                for (File etFile : files) {
                    if (etFile.getAbsolutePath().toLowerCase().endsWith(wildCard.toLowerCase())) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(new FileItem(etFile,type));
                    }
                }
            }
        }
    }

    private void scanPaths(List<String> paths, ObservableEmitter<FileItem> emitter, int type) {
        for(String temp:paths){
            if (temp.contains("/*.")) {
                scanWildcard(temp, emitter,type);
            } else {
                File file = new File(temp);
                if(file.exists()){
                    scanFile(file,emitter,type);
                }
            }
        }

    }

    public Observable<FileItem> observeCacheDirs() {
        return Observable.create(emitter -> {
            // The type argument is the FileItem category and is numbered apart from the rule types
            // in Junk; the first Junk.getInstance call on the subscribing thread loads all rule
            // files.
            scanPaths(Junk.getInstance().cacheDirs,emitter,0);
            emitter.onComplete();
        });
    }

    public Observable<FileItem> observeThumbnailDirs() {
        return Observable.create(emitter -> {
            scanPaths(Junk.getInstance().thumbDirs,emitter,2);
            emitter.onComplete();
        });
    }

    public Observable<FileItem> observeEmojiDirs() {
        return Observable.create(emitter -> {
            scanPaths(Junk.getInstance().emojiDirs,emitter,1);
            emitter.onComplete();
        });
    }

    public Observable<FileItem> observeVideoDirs() {
        return Observable.create(emitter -> {
            scanPaths(Junk.getInstance().videoDirs,emitter,3);
            emitter.onComplete();
        });
    }

    private static class ScannerHolder {
        private static final JunkScanner INSTANCE = new JunkScanner();
    }
}
