package tv.pps.tpad.loader;

import java.io.InputStream;

import tv.pps.tpad.model.DetailsItem;

/**
 * 列表流、字符串、具体列表项解析基类，具体实现在ResultParserFactory里完成
 */
public abstract class ResultParser {
    /**
     * 分类流解析策略
     * @param classType
     * @param contentStream
     * @param filename
     * @return
     */
    protected abstract boolean parseStream(int classType, InputStream contentStream, String filename);

    /**
     * 分类字符串json解析策略
     * @param classType
     * @param jsonString
     * @return
     */
    protected abstract boolean parseString(int classType, String jsonString);

    /**
     * 具体栏目内具体列表项，流解析策略
     * @param classType
     * @param contentStream
     * @param filetype
     * @return
     */
    protected abstract DetailsItem parseResult(int classType, InputStream contentStream, String filetype);
}
