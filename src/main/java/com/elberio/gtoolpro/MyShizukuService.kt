package com.elberio.gtoolpro

class MyShizukuService : IMyService.Stub() {
    override fun destroy(): Unit = TODO()
    override fun copyFile(source: String, target: String): String = TODO()
    override fun deleteFile(path: String): String = TODO()
    override fun exists(path: String): Boolean = TODO()
}
