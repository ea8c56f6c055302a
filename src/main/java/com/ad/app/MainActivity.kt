package com.ad.app

import androidx.activity.ComponentActivity

/** 启动 Activity（CrashGuard 重启时也回到这里）；界面内容由启动流程（AppNav）接入。 */
class MainActivity : ComponentActivity()
