/*
 * Carries one scan result to the home screen. sizeList and dataList share the same type index, so
 * index 2 gives both the audio byte total and the audio sections.
 */
package com.stone.wechatfilemanager.module.home.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

/**
 * One load's result: per type (0 image, 1 video, 2 audio, 3 file) its byte total and its section
 * list.
 */
public class SizeData {
    public ArrayList<Long> sizeList;
    public ArrayList<ArrayList<MultiItemEntity>> dataList;
}
