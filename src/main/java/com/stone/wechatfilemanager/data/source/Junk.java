/*
 * Builds four lists of directory paths (cache, thumbnail, emoji, video) from encrypted rule files
 * in the app's assets. Each asset line is decrypted with a key from a native method and split on a
 * comma into a relative path and an integer type. The path is prefixed with a base directory, and
 * addPath sorts it into a list by type. The direct and matcher rules use the external storage root
 * as base; the user rules use each 32-character account folder under tencent/MicroMsg. The
 * constructor fills all lists on the first getInstance call, and JunkScanner reads them directly.
 */
package com.stone.wechatfilemanager.data.source;

import android.os.Environment;
import android.text.TextUtils;

import com.stone.wechatfilemanager.base.App;
import com.stone.wechatfilemanager.util.DesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 从加密的规则文件中读取各类垃圾文件夹的类
 */
public class Junk {
    /**
     * Filled by the constructor; rule types 2 and 6 both land here.
     */
    final List<String> cacheDirs = new ArrayList<>();//缓存文件夹
    final List<String> thumbDirs = new ArrayList<>();//缩略图文件夹
    /**
     * Receives both type 4 and type 5 entries.
     */
    final List<String> emojiDirs = new ArrayList<>();//表情文件夹
    final List<String> videoDirs = new ArrayList<>();//视频文件夹

    /**
     * Set by the constructor before any rule file is read, then passed to DesUtil.decrypt for
     * every line.
     */
    private static String decodeKey;

    static {
        // Loaded before optStr is first called in the constructor; a load failure throws during
        // class initialization, so getInstance cannot succeed.
        System.loadLibrary("security");
    }

    private Junk() {
        decodeKey = optStr();// 获取解密key
        loadRules(Environment.getExternalStorageDirectory().getPath(), "direct");// 读取direct.db
        loadRules(Environment.getExternalStorageDirectory().getPath(), "matcher");// 读取matcher.db
        // findAccountDirs always returns a list, empty when the MicroMsg folder or any matching
        // account folder is missing.
        List<String> accountDirs = findAccountDirs();
        if (accountDirs != null) {
            for (String accountDir : accountDirs) {
                loadRules(accountDir, "user");// 读取user.db
                loadRules(accountDir, "user_matcher");// 读取user_matcher.db

                // The asset is reopened for each account. Unlike the other rule files, each
                // user_need entry names a parent folder: the text after its last slash is dropped,
                // and each subdirectory directly inside that folder is added with the entry's
                // type, one level deep. For example, an entry a/b/x with type 3 adds every folder
                // under accountDir/a/b to thumbDirs.
                try {
                    InputStream inputStream = App.Companion.getAppContext().getAssets().open("user_need.db");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        String[] strs = DesUtil.decrypt(decodeKey, line).split(",");
                        String text = strs[0];
                        // A line without a second field makes strs[1] throw, and the catch below
                        // then skips the rest of this file for this account.
                        int type = TextUtils.isEmpty(strs[1]) ? 0 : Integer.parseInt(strs[1]);
                        // A text with no slash gives lastIndexOf -1, so substring throws and is
                        // handled the same way.
                        text = text.substring(0, text.lastIndexOf("/"));
                        File file = new File(accountDir, text);
                        if (file.exists() && file.isDirectory()) {
                            File[] files = file.listFiles();
                            if (files != null && files.length > 0) {
                                for (File temp : files) {
                                    if (temp.isDirectory()) {
                                        addPath(temp.getAbsolutePath(), type);
                                    }
                                }
                            }
                        }
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static Junk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Maps a rule type to one of the four lists; any type outside 2 to 7, including the 0 used for
     * an empty type field, is dropped. Duplicates are not checked, so the same path can be added
     * twice.
     */
    private void addPath(String path, int type) {
        switch (type) {
            case 2:
                cacheDirs.add(path);
                break;
            case 3:
                thumbDirs.add(path);
                break;
            case 4:
                emojiDirs.add(path);
                break;
            case 5:
                emojiDirs.add(path);
                break;
            case 6:
                cacheDirs.add(path);
                break;
            case 7:
                videoDirs.add(path);
                break;
            default:
                break;
        }
    }

    /**
     * Reads assets/<fileName>.db line by line, decrypting each line and resolving it against the
     * base directory in. Any exception, such as a missing asset or a malformed line, abandons the
     * rest of that file; lines already handled stay in the lists.
     */
    private void loadRules(String in, String fileName) {
        String text;
        try {
            InputStream inputStream = App.Companion.getAppContext().getAssets().open(fileName + ".db");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((text = bufferedReader.readLine()) != null) {
                addRule(in, DesUtil.decrypt(decodeKey, text));
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects absolute paths of entries in tencent/MicroMsg whose names are exactly 32 ASCII
     * letters or digits; only the name is checked, so a matching plain file is included too.
     */
    private List<String> findAccountDirs() {
        List<String> list = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/");
        String pattern = "[A-Za-z0-9]{32}";
        Pattern r = Pattern.compile(pattern);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File temp : files) {
                    if (r.matcher(temp.getName()).matches()) {
                        list.add(temp.getAbsolutePath());
                    }
                }
            }
        }
        return list;
    }

    private void addRule(String str, String real) {
        final String[] split = real.split(",");
        int type = TextUtils.isEmpty(split[1]) ? 0 : Integer.parseInt(split[1]);
        addPath(str + File.separator + split[0], type);
    }

    /**
     * Supplies the key used to decrypt every rule line.
     */
    private native static String optStr();

    /**
     * The holder defers construction, and all rule loading, until getInstance is first called;
     * class initialization runs that construction once, even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final Junk INSTANCE = new Junk();
    }
}
