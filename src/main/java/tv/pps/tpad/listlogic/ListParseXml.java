/*
 * Declares the parsing contract, with XML-stream, XML details and JSON-file variants, each
 * selected by an integer request id.
 */
package tv.pps.tpad.listlogic;

import java.io.InputStream;

import tv.pps.tpad.bean.Details;

/**
 * 列表数据解析抽象类
 */
public abstract class ListParseXml {
	
	protected abstract boolean parseXmlData(int requestId, InputStream in, String filePath);
	
	protected abstract Details parseDetailsXmlData(int requestId, InputStream in, String filePath);
	
	protected abstract boolean parseJsonData(int requestId, String filePath);
	
	protected abstract boolean parseJsonSdData(int requestId, String type,String filePath,boolean isFmtJson);
	
}
