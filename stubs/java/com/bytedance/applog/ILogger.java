// Stand-in for ByteDance AppLog (com.bytedance.applog): the logger InitConfig takes.
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable t);
}
