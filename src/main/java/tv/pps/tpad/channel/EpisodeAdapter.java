/*
 * Renders an episode list for a details page, one recycled row per Episode with a title, a format
 * icon and a check mark. Rows run in one of two modes. With highlightSelected on, the episode
 * whose title and id both match the stored selection is drawn in the selected colour. With it off,
 * the check mark follows each episode's checked state and disabled episodes take the disabled
 * colour. setEpisodes and setLayoutMode must both be called before the list draws rows, because
 * getCount and getView use them without null checks.
 */
package tv.pps.tpad.channel;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.Episode;

public class EpisodeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Episode> episodes = null;
    /**
     * Together with selectedId, marks the highlighted episode; both must match for a row to count
     * as selected.
     */
    private String selectedTitle = null;
    private String selectedId = null;
    /**
     * "0" forces left gravity; any other value leaves the choice to leftAlign.
     */
    private String layoutMode;
    /**
     * On by default, so the adapter starts in highlight mode and hides every check mark.
     */
    private boolean highlightSelected = true;
    private boolean leftAlign = false;
    private int colorDefault;
    private int colorSelected;
	private int colorDisabled;

    /**
     * The three values are colour ints passed straight to setTextColor.
     */
    public EpisodeAdapter(int colorDefault, int colorSelected, int colorDisabled) {
        inflater = LayoutInflater.from(PPStvApp.getInstance());
        this.colorDefault = colorDefault;
        this.colorSelected = colorSelected;
        this.colorDisabled = colorDisabled;
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public Object getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeHolder holder = null;
        // A new row gets a holder in its tag; a recycled row reuses that holder and skips the
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.details_episode_item, null);
            holder = new EpisodeHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.details_episode_textview);
            holder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.details_gougou_imageview);
            holder.typeIcon = (ImageView) convertView
                    .findViewById(R.id.details_type_imageview);
            convertView.setTag(holder);
        } else {
            holder = (EpisodeHolder) convertView.getTag();
        }
        Episode episode = episodes.get(position);

        // 显示格式：rm、wmv
        String episodeType = episode.getFormat();
        // "rmvb" and "rm" share the rm icon and "wmv" has its own; null or any other format hides
        // the icon. INVISIBLE keeps its space, so titles stay lined up.
        if (episodeType != null && episodeType.equals("rmvb")) {
            holder.typeIcon.setImageResource(R.drawable.ic_ss_rm);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else if (episodeType != null && episodeType.equals("wmv")) {
            holder.typeIcon.setImageResource(R.drawable.ic_ss_wmv);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else if (episodeType != null && episodeType.equals("rm")) {
            holder.typeIcon.setImageResource(R.drawable.ic_ss_rm);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.typeIcon.setVisibility(View.INVISIBLE);
        }

        // 剧集项目：可以选中高亮，并且checkIcon不显示
        if (highlightSelected) {
            // A null selection never matches, so no row is highlighted until both setters are
            // called.
            if (selectedTitle != null && selectedTitle.equals(episode.getTitle())
                    && selectedId != null && selectedId.equals(episode.getId())) {
                holder.titleView.setTextColor(colorSelected);
            } else {
                holder.titleView.setTextColor(colorDefault);
            }
            // Every branch sets both colour and visibility, because a recycled row still carries
            // the previous episode's state.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        } else {
            // In check mode a disabled episode never shows a check, even if it is marked checked.
            if (episode.isEnabled()) {
                if (episode.isChecked()) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                }
                holder.titleView.setTextColor(colorDefault);
            } else {
                holder.titleView.setTextColor(colorDisabled);
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        }

        // 排列模式：列表排列，居中排列
        if (layoutMode.equals("0")) {
            holder.titleView.setGravity(Gravity.LEFT);
            holder.titleView.setText(episode.getTitle());
        } else {
            if (leftAlign) {
                holder.titleView.setGravity(Gravity.LEFT);
                holder.titleView.setText(episode.getTitle());
            } else {
                holder.titleView.setGravity(Gravity.CENTER);
                holder.titleView.setText(episode.getTitle());
            }
        }

        return convertView;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    public void setLayoutMode(String layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setSelectedTitle(String title) {
        selectedTitle = title;
    }

    public void setSelectedId(String id) {
        selectedId = id;
    }
    
    public void setHighlightSelected(boolean highlightSelected) {
        this.highlightSelected = highlightSelected;
    }

    public void setLeftAlign(boolean leftAlign) {
        this.leftAlign = leftAlign;
    }

    /**
     * Holder stored in each row's tag; its fields are filled once, when the row is inflated.
     */
    public static final class EpisodeHolder {
        TextView titleView;
        ImageView checkIcon;
        ImageView typeIcon;
    }
}
