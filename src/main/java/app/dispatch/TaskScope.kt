package app.dispatch

import concurrent.Disposable
import concurrent.Scheduler

// 基于 Handler 的调度器基类
abstract class TaskScope : Scheduler(), Disposable {

    // 返回同类型的调度器实例
    abstract fun fork(): TaskScope
}
