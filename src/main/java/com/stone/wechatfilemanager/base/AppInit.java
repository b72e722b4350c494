/*
 * Default block-detection configuration passed to BlockCanary.install in App.
 */
package com.stone.wechatfilemanager.base;

import com.github.moduth.blockcanary.BlockCanaryContext;

public final class AppInit extends BlockCanaryContext {
   public AppInit() {
      super();
   }
}
