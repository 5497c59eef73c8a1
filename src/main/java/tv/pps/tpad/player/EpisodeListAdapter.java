/*
 * Binds a list of episodes to rows of a slider-bar list, one text label per row. getView reuses
 * recycled rows through a holder kept in each view's tag. It picks the row text from the episode
 * title or from a fallback chosen through PlayerState. It colors the row at PlayerState's current
 * index orange and every other row white.
 */
package tv.pps.tpad.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.Episode;

/**
 * Row text and highlight read PlayerState, so they reflect history type, details name and
 * currentIndex at bind time. Changing those alone does not redraw rows already shown.
 */
public class EpisodeListAdapter extends BaseAdapter {
    private ArrayList<Episode> items;
    private LayoutInflater inflater;
    /**
     * getView reassigns this on every call, so its value means nothing between calls.
     */
    private ViewHolder holder = null;
    private Context context;
    private class ViewHolder {
        TextView label;
    }
    
    /**
     * Keeps the caller's list by reference, so a null list makes getCount throw, and edits to the
     * list appear only after the list view redraws.
     */
    public EpisodeListAdapter(ArrayList<Episode> infoList) {
        // Uses the application object, so the adapter holds no activity.
        context = PPStvApp.getInstance();
        inflater = LayoutInflater.from(context);

        items = infoList;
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
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent, so the row gets no layout params from a parent.
            convertView = inflater.inflate(
                    R.layout.ppsplayer_sliderbar_content_listitem, null);
            holder = new ViewHolder();

            holder.label = (TextView) convertView
                    .findViewById(R.id.ppsplayer_sliderbar_content_listtext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Episode ep = items.get(position);
        String title = ep.getTitle();
        // A null or empty title falls back by history type. Type 1 or 2 uses getFallbackTitle.
        // Any other type shows the details name alone.
        if (title != null && !(title.equals("")) ) {
            holder.label.setText(title);
        }
        else {
            int playStatus = PlayerState.getInstance().getHistoryType();
            if (playStatus == 1 || playStatus == 2) {
                title = ep.getFallbackTitle();
            }
            else {
                String detailsName = PlayerState.getInstance().getDetailsName();
                title = detailsName;
            }
            
            holder.label.setText(title);
        }
        
        // Both branches set a color because a recycled row keeps its last color; with current
        // index 3, only row 3 is orange.
        if (PlayerState.getInstance().getCurrentIndex() == position) {

            holder.label.setTextColor(context.getResources().getColor(
                    R.color.ppsplayer_list_text_orange));
        } else {
            holder.label.setTextColor(context.getResources().getColor(
                    R.color.white));
        }
        return convertView;
    }

}
