package tv.pps.tpad.db;

/**
 * BaseMapper.java 本地操作表对象基类
 */
public abstract class BaseMapper<T> {
}
