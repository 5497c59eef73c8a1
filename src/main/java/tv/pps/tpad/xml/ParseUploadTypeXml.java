/*
 * Parses a GBK-encoded XML list of upload types into UploadType objects and publishes the list in
 * the shared extras map under "classKey", the same key the class JSON parser uses. A sort_list
 * start tag creates the list, and each sort start tag builds an UploadType from its sort_id and
 * sort_name attributes. Each sort end tag appends that UploadType, and the sort_list end tag
 * stores the list. The stream is closed in every case, and the result only tells whether parsing
 * finished without an exception.
 */
package tv.pps.tpad.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.UploadType;

public class ParseUploadTypeXml
{
    /**
     * Captured once when the parser object is created, not on each call.
     */
    private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();

    public boolean parsexml(InputStream inputStream)
    {
        if (inputStream == null)
            return false;

        List<UploadType> dataList = null;
        UploadType upLoadType = null;

        try
        {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns the local name, so a prefixed tag such
            // as x:sort still matches "sort".
            xmlPullFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullFactory.newPullParser();
            xmlPullParser.setInput(inputStream, "GBK");
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("sort_list".equals(xmlPullParser.getName()))
                            dataList = new ArrayList<UploadType>();
                        else if ("sort".equals(xmlPullParser.getName()))
                        {
                            // One new UploadType per sort start tag; attributes other than sort_id
                            // and sort_name are ignored, and missing ones leave the matching field
                            // unset.
                            upLoadType = new UploadType();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++)
                            {
                                if (xmlPullParser.getAttributeName(i).equals("sort_id"))
                                    upLoadType.setUploadTypeId(xmlPullParser.getAttributeValue(i));
                                else if (xmlPullParser.getAttributeName(i).equals("sort_name"))
                                    upLoadType.setUploadTypeName(xmlPullParser.getAttributeValue(i));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("sort".equals(xmlPullParser.getName()) && upLoadType != null)
                        {
                            dataList.add(upLoadType);
                        }
                        else if ("sort_list".equals(xmlPullParser.getName()) && dataList != null)
                        {
                            // The list is stored only here, so a document with no sort_list
                            // element stores nothing, yet still returns true if no exception
                            // occurs.
                            map.put("classKey", dataList);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }

            Log.d("listlogic", "解析上传类型成功");
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        Log.i("listlogic", "解析上传类型失败");
        return false;
    }
}
