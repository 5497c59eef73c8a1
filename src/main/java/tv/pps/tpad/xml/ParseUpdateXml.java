/*
 * Reads an update-descriptor XML stream with Android's pull parser and publishes one UpdateInfo in
 * the application's shared extras map under "updateKey". Events are handled in document order. A
 * Platforms start tag whose os attribute is "Android_pad" opens a window in which Update
 * attributes and Info text are copied into the UpdateInfo, and the next Platforms end tag stores
 * the object and closes the window. The stream is closed on every path, and the boolean result
 * only reports whether the document was read without an exception.
 */
package tv.pps.tpad.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.UpdateInfo;

public class ParseUpdateXml
{
    /**
     * Only a Platforms element whose os attribute equals this value exactly, case included, turns
     * on collection of the Update and Info elements that follow it.
     */
    private static final String ANDROID_PAD = "Android_pad";

    public boolean parsexml(InputStream inputStream)
    {
        if (inputStream == null)
            return false;

        UpdateInfo updateInfo = null;
        // Gate flag that is true only between a matching Platforms start tag and the next
        // Platforms end tag; Update and Info elements outside that window are ignored.
        boolean parsexml = false;
        HashMap<String, Object> map = null;

        try
        {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        // The UpdateInfo and the map are fetched once per document, so every
                        // Platforms section writes into the same object.
                        updateInfo = new UpdateInfo();
                        map = PPStvApp.getInstance().getExtras();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("Platforms".equals(xmlPullParser.getName()))
                        {
                            // If a Platforms tag has no os attribute, the flag keeps its previous
                            // value, which is false at the start and after every Platforms end
                            // tag.
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++)
                                if (xmlPullParser.getAttributeName(i).equals("os"))
                                {
                                    String platForm = xmlPullParser.getAttributeValue(i);
                                    if (platForm.equals(ANDROID_PAD))
                                    {
                                        parsexml = true;
                                        updateInfo.setPlatform(platForm);
                                    }
                                    else
                                        parsexml = false;
                                }
                        }
                        else if ("Update".equals(xmlPullParser.getName()) && parsexml == true)
                        {
                            // Unrecognised attribute names are skipped, and attributes absent from
                            // the tag leave the matching UpdateInfo fields untouched.
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++)
                            {
                                if (xmlPullParser.getAttributeName(i).equals("Version"))
                                    updateInfo.setVersionName(xmlPullParser.getAttributeValue(i));
                                else if (xmlPullParser.getAttributeName(i).equals("exFlag"))
                                    updateInfo.setUpdateFlag(xmlPullParser.getAttributeValue(i));
                                else if (xmlPullParser.getAttributeName(i).equals("lastForce"))
                                    updateInfo.setLastForcedVersion(xmlPullParser.getAttributeValue(i));
                                else if (xmlPullParser.getAttributeName(i).equals("Durl"))
                                    updateInfo.setDownloadUrl(xmlPullParser.getAttributeValue(i));
                                else if (xmlPullParser.getAttributeName(i).equals("MD5"))
                                    updateInfo.setMd5(xmlPullParser.getAttributeValue(i));
                            }
                        }
                        else if (xmlPullParser.getName().equals("Info") && parsexml == true)
                        {
                            // nextText reads the element's text and leaves the parser on the Info
                            // end tag, so the next() at the bottom of the loop moves past it.
                            String info = xmlPullParser.nextText();
                            updateInfo.setUpdateLog(info);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("Platforms".equals(xmlPullParser.getName()) && updateInfo != null)
                        {
                            // The put runs at the end of every Platforms element, matching or not;
                            // because it is the same UpdateInfo instance, a non-Android_pad
                            // section re-stores the object without changing it.
                            map.put("updateKey", updateInfo);
                            parsexml = false;
                        }

                        break;
                }
                eventType = xmlPullParser.next();
            }
            Log.d("listlogic", "升级页面解析成功");

            // Reaching END_DOCUMENT returns true even when no Android_pad platform was found; the
            // finally block still closes the stream before the method returns.
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception during parsing, by which point the finally block has
        // already closed the stream.
        Log.i("listlogic", "升级页面解析失败");
        return false;
    }
}
