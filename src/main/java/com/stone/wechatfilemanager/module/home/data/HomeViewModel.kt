/*
 * Gives the home screen the LiveData of the FileSizeRepository singleton. Each call asks
 * FileSizeRepository.instance for it and starts no loading itself.
 */
package com.stone.wechatfilemanager.module.home.data

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

/** Hands [HomeActivity][com.stone.wechatfilemanager.module.home.HomeActivity] the results of
 * [FileSizeRepository]; the activity starts the loads itself.
 * */
class HomeViewModel : ViewModel() {
    fun loadData(): LiveData<SizeData?> = FileSizeRepository.instance.getLiveData()
}
