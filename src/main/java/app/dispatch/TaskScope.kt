package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

// 基于 Handler 的调度器基类
@OptIn(InternalCoroutinesApi::class)
abstract class TaskScope : MainCoroutineDispatcher(), Delay {

    // 返回同类型的调度器实例
    abstract fun fork(): TaskScope
}
