/*
 * Chooses a parser by the integer classType and returns that parser's result. parseStream and
 * parseResult take a content stream, and parseString takes a JSON string. Each call constructs a
 * fresh parser, so no parser state is kept between calls. A type with no branch gives false, or
 * null from parseResult, without reading the input. parseStream is public, while the other two
 * keep the protected access declared in ResultParser.
 */
package tv.pps.tpad.loader;

import java.io.InputStream;

import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.parser.AboutParser;
import tv.pps.tpad.parser.BaselineParser;
import tv.pps.tpad.parser.BpSettingParser;
import tv.pps.tpad.parser.ChannelParser;
import tv.pps.tpad.parser.ClassJsonParser;
import tv.pps.tpad.parser.CommentParser;
import tv.pps.tpad.parser.DetailRefreshXmlParser;
import tv.pps.tpad.parser.DetailXmlParser;
import tv.pps.tpad.parser.GlobalDataParser;
import tv.pps.tpad.parser.HelpParser;
import tv.pps.tpad.parser.HomePageParser;
import tv.pps.tpad.parser.IpParser;
import tv.pps.tpad.parser.SearchPageParser;
import tv.pps.tpad.parser.SoftwareJsonParser;
import tv.pps.tpad.parser.SortXmlParser;
import tv.pps.tpad.parser.SplashAdParser;
import tv.pps.tpad.parser.SubscriptionXmlParser;
import tv.pps.tpad.parser.UgcDetailLoader;
import tv.pps.tpad.parser.UgcDetailParser;
import tv.pps.tpad.parser.UpdateXmlParser;
import tv.pps.tpad.parser.UserChannelJsonParser;
import tv.pps.tpad.parser.VideoJsonParser;

/**
 * 列表流、字符串、具体列表项解析类
 */
public class ResultParserFactory
        extends ResultParser
{
    /**
     * 根据不同的分类，产生不同的解析类，解析文件流
     * @param classType
     * @param contentstream
     * @param filetype
     * @return
     */
    @Override
    public  boolean parseStream(int classType, InputStream contentstream, String filetype)
    {
        boolean parse_seccess;        
        // Stream types handled: 0, 1, 2, 3, 6 to 14, 26 and 28. Types 8, 9, 13, 14, 26 and 28
        // receive only the stream, so filetype is ignored for them.
        if (1 == classType)
            parse_seccess = (new GlobalDataParser()).parseGlobal(contentstream, filetype);
        else if (6 == classType)
            parse_seccess = (new AboutParser()).parseAbout(contentstream, filetype);
        else if (7 == classType)
            parse_seccess = (new HelpParser()).parseHelp(contentstream, filetype);
        else if (8 == classType)
            parse_seccess = (new UpdateXmlParser()).parseUpdate(contentstream);
        else if (9 == classType)
            parse_seccess = (new BaselineParser()).parseBaseline(contentstream);
        else if (10 == classType)
            parse_seccess = (new IpParser()).parseIpInfo(contentstream, filetype);
        else if (0 == classType)
            parse_seccess = (new HomePageParser()).parseHomePage(contentstream, filetype);
        else if (2 == classType)
            parse_seccess = (new ChannelParser()).parseChannels(contentstream, filetype);
        else if (3 == classType)
            parse_seccess = (new DetailXmlParser()).parse(contentstream, filetype);
        else if (11 == classType)
            parse_seccess = (new SubscriptionXmlParser()).parseSubscriptions(contentstream, filetype);
        else if (12 == classType)
            parse_seccess = (new UgcDetailLoader()).loadUgcDetail(contentstream, filetype);
        else if (13 == classType)
            parse_seccess = (new BpSettingParser()).parseBpSettings(contentstream);
        else if (14 == classType)
        {
            parse_seccess = (new SearchPageParser()).parseSearchPage(contentstream);
        }
        else
        {
            // Any type not matched above ends as false unless it is 26 or 28; for example, the
            // string type 16 returns false here.
            parse_seccess = false;
            if (26 == classType)
                parse_seccess = (new SortXmlParser()).parseSorts(contentstream);
            else if (28 == classType)
                parse_seccess = (new SplashAdParser()).parseSplash(contentstream);
        }
        return parse_seccess;
    }
    
    /**
     * 根据不同的分类，产生不同的解析类，解析文件字符串
     * @param classType
     * @param jsonString
     * @return
     */
    @Override
    protected  boolean parseString(int classType, String jsonString)
    {
        boolean parse_seccess;
        // String types handled: 4, 5, 16, 25 and 27. None of them appears in parseStream, so a
        // type handled by one method returns false from the other.
        if (16 == classType)
            parse_seccess = (new ClassJsonParser()).parseClasses(jsonString);
        else if (25 == classType)
            parse_seccess = (new UserChannelJsonParser()).parseChannels(jsonString);
        else if (27 == classType)
            parse_seccess = (new VideoJsonParser()).parseVideos(jsonString);
        else if (4 == classType)
            parse_seccess = (new CommentParser()).parseComments(jsonString);
        else if (5 == classType)
            parse_seccess = (new SoftwareJsonParser()).parseJson(jsonString);
        else
            parse_seccess = false;
        return parse_seccess;
    }

    /**
     * 根据不同的分类，产生不同的解析类，获取每一项列表的具体内容解析类
     * @param classType
     * @param contentstream
     * @param filetype
     * @return
     */
    @Override
    protected  DetailsItem parseResult(int classType, InputStream contentstream, String filetype)
    {
        DetailsItem detailsItem;
        // Only types 3 and 12 give an item, and they use different parsers than in parseStream:
        // UgcDetailParser for 12 and DetailRefreshXmlParser for 3. Every other type returns null.
        if (12 == classType)
            detailsItem = (new UgcDetailParser()).parseUgcDetail(contentstream, filetype);
            
        else if (3 == classType)
            detailsItem = (new DetailRefreshXmlParser()).parseDetail(contentstream, filetype);
            
            else
                detailsItem = null;
        return detailsItem;
    }
}
