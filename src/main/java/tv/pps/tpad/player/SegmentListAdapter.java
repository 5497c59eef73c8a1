/*
 * Binds a list of string maps to slider-bar rows, each showing a range built from its "prenumber"
 * and "suffixnumber" entries. getView reuses recycled rows through a holder kept in each view's
 * tag, and it sets every row's text white.
 */
package tv.pps.tpad.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;

public class SegmentListAdapter extends BaseAdapter {
    private ArrayList<Map<String, String>> items;
    private LayoutInflater inflater;
    /**
     * getView reassigns this on every call, so it holds nothing meaningful between calls.
     */
    private ViewHolder holder = null;
    private class ViewHolder {
        TextView label;
    }
    private Context context;
    public SegmentListAdapter(
            ArrayList<Map<String, String>> segmentList) {
        context = PPStvApp.getInstance();
        inflater = LayoutInflater.from(context);

        // Held by reference; a null list makes getCount throw.
        items = segmentList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.ppsplayer_sliderbar_content_listitem, null);
            holder = new ViewHolder();

            holder.label = (TextView) convertView
                    .findViewById(R.id.ppsplayer_sliderbar_content_listtext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String prenumber = items.get(position).get("prenumber");
        String suffixnumber = items.get(position).get("suffixnumber");
        // With "1" and "20" the text is "1~20"; a missing key gives null, which concatenation
        // turns into "null", as in "null~20".
        String text=prenumber + "~" + suffixnumber;
        holder.label.setText(text);
        // Every row is white, so no row is highlighted.
        holder.label.setTextColor(context.getResources().getColor(
                R.color.white));

        return convertView;
    }

}
