package com.elberio.gtoolpro;

// The Shizuku user service (MyShizukuService): file work done with the rights it runs with.
interface IMyService {
    // Shizuku's own call to end a user service.
    void destroy() = 16777114;
    // Copies source over target, making target's folders; returns "" on success, else the error.
    String copyFile(String source, String target) = 1;
}
