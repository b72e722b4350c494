package com.stone.wechatfilemanager.base;

import com.b.a.a.b_2;

public final class AppInit extends b_2 {
   public AppInit() {
      super();
   }
}
