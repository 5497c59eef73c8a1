/*
 * Turns a JSON comment response into a list of Comment objects and publishes it in the
 * application's shared extras map under "reviewKey". The parse succeeds only when the top-level
 * retcode is the string "200". Each element of data.datas becomes one Comment, copying only the
 * fields present, and the page totals are stored on the first comment alone. A JSON error, or a
 * missing or different retcode, logs a failure and returns false without touching the cache.
 */
package tv.pps.tpad.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.Comment;

/**
 * 评论页面数据解析
 * 
 * */
public class CommentParser {
    /**
     * Shared map from the application object. The parsed list is written here rather than
     * returned, so callers read it back by key after a true result.
     */
    private HashMap<String, Object> cache = PPStvApp.getInstance().getExtras();

    /**
     * Returns true only after the list has been cached. A null or empty input string returns false
     * before any JSON work is done.
     */
    public boolean parseComments(String result){
        if(result == null || result.equals("")){
            return false;
        }
        Comment comment = null;
        List<Comment> commentsList = new ArrayList<Comment>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.has("retcode")){
                String retcode = jsonObject.getString("retcode");
                String total = null;
                String total_page = null;
                if(retcode != null && retcode.equals("200")){
                    if(jsonObject.has("data")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        if(data.has("datas")){
                            JSONArray datas = data.getJSONArray("datas");
                            for(int i = 0; i<datas.length(); i++){
                                comment = new Comment();
                                // The cast throws if an element is not a JSON object. That aborts
                                // the whole parse and returns false, so no partial list is cached.
                                JSONObject cmt = (JSONObject)datas.get(i);
                                if(cmt.has("cmt_text")){
                                    comment.setText(cmt.getString("cmt_text"));
                                }

                                if(cmt.has("user_id")){
                                	comment.setUserId(cmt.getString("user_id"));
                                }

                                if(cmt.has("user_face")){
                                	comment.setUserFace(cmt.getString("user_face"));
                                }

                                if(cmt.has("addtime")){
                                	comment.setAddTime(cmt.getString("addtime"));
                                }

                                if(cmt.has("user_type")){
                                	comment.setUserType(cmt.getString("user_type"));
                                }

                                if(cmt.has("nick_name")){
                                	comment.setNickName(cmt.getString("nick_name"));
                                }

                                // Vote counts are set only when non-empty, so an empty string
                                // leaves whatever default the Comment holds.
                                if(cmt.has("vot_up")){
                                	String temp = cmt.getString("vot_up");
                                    if(temp != null && !temp.equals("")){
                                    	comment.setVotUp(temp);
                                    }
                                }

                                if(cmt.has("vot_down")){
                                	String temp = cmt.getString("vot_down");
                                    if(temp != null && !temp.equals("")){
                                    	comment.setVotDown(temp);
                                    }
                                }
                                if(cmt.has("cmt_id")){
                                	comment.setCmtId(cmt.getString("cmt_id"));
                                }
                                commentsList.add(comment);
                            }
                        }
                        // Totals are read even when datas is absent. Each stays null if its key is
                        // missing.
                        if(data.has("total")){
                        	total = data.getString("total");
                        }
                        if(data.has("total_page")){
                            total_page = data.getString("total_page");
                        }
                    }

                    // With zero comments the totals are dropped, because there is no element to
                    // carry them.
                    if(commentsList != null && commentsList.size() > 0){
                    	commentsList.get(0).setTotal(total);
                    	commentsList.get(0).setTotalPage(total_page);
                    }
                    // Also reached with retcode 200 when data or datas is missing. In that case an
                    // empty list is cached and true is returned.
                    cache.put("reviewKey", commentsList);
                    PpsLog.debug("listlogic", "解析评论页面json成功");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PpsLog.error("listlogic", "解析评论json失败");
        return false;
    }
}
