package com.minovex.util.log;

/**
* ILogger 提供可扩展认自定义日志接口,可以任意配置日志的级别以及存储位置  1.Debug  2.Review  3.Release
*/
public interface ILogger {
   public void e(String className,String info);//记录错误日志 

   public void w(String className,String info);//警告日志 

   public void v(String className,String info);//记录详细日志 

   public void i(String className,String info);//记录消息日志 

   public void d(String className,String info);//记录调试日志

   public void open();//开启日志 

   public void close();//关闭日志

   /**
    * Unlike the per-level methods, the level here is passed as an int.
    */
   public void println(int priority, String tag, String msg);//输出日志
}
