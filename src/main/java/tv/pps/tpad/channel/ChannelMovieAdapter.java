/*
 * Feeds a channel's movie list into a ListView and mixes two row kinds: ad rows, whose banner is
 * drawn into an empty container, and movie rows, which show cover, name, genre, vote, count and a
 * VIP mark. setMovies must be called before the list asks for rows, because getCount and getView
 * read the list with no null check. The adapter also works as an A–Z SectionIndexer.
 * rebuildSectionIndex records the first position of each first letter, and getPositionForSection
 * and getSectionForPosition answer from that record. The two ad maps are the caller's own objects,
 * held by reference: one maps each ad row's list position to the ad slot that AdBannerUtils draws.
 */
package tv.pps.tpad.channel;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.util.StringUtils;

public class ChannelMovieAdapter extends BaseAdapter implements SectionIndexer {
    private List<ChannelItem> movies;
    /**
     * Banner data keyed by ad slot, handed unchanged to AdBannerUtils.showAdView.
     */
    private HashMap<Integer, AdBannerItem> adItems;
    /**
     * List position of an ad row mapped to its ad slot; when null, ad rows stay empty.
     */
    private HashMap<Integer, Integer> adMovieMap;
    private ImageLogic imageLogic;
    private Context context;

    /**
     * The 26 labels returned by getSections; a section index is an index into this array.
     */
    private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z" };
    /**
     * Filled only by rebuildSectionIndex; getSectionForPosition reads it only to check that the
     * index has been built.
     */
    private String[] sections;
    /**
     * First list position for each first-letter value; it stays null until rebuildSectionIndex
     * runs.
     */
    private HashMap<String, Integer> letterIndex;
    private List<String> sectionNames;

    /**
     * Two view types let ListView keep a separate recycle pool for each kind, so a convertView
     * handed to getView always came from a row of the same type and the tag casts below match.
     */
    private final int TYPE_COUNT = 2;
    private final int TYPE_MOVIE = 0;
    private final int TYPE_AD = 1;

    private LayoutInflater inflater;

    public ChannelMovieAdapter(Context context, ImageLogic imageLogic,
            HashMap<Integer, AdBannerItem> adItems, HashMap<Integer, Integer> adMovieMap) {
        // Rows are inflated from the application instance; the constructor's context is kept only
        // for drawing ads.
        inflater = LayoutInflater.from(PPStvApp.getInstance());
        this.imageLogic = imageLogic;
        this.context = context;
        this.adItems = adItems;
        this.adMovieMap = adMovieMap;
    }

    @Override
    public int getCount() {
        // Throws if setMovies has not been called yet.
        return movies.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The result chooses both the layout and the holder class stored in the view's tag.
        int type = movies.get(position).isAd() ? TYPE_AD : TYPE_MOVIE;
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieHolder movieHolder = null;
        AdHolder adHolder = null;

        int type = getItemViewType(position);
        ChannelItem movie = movies.get(position);

        if (convertView == null) {
            switch (type) {
            case TYPE_AD:
                adHolder = new AdHolder();
                convertView = inflater.inflate(R.layout.ad_item_empty, null);
                adHolder.adContainer = (LinearLayout) convertView
                        .findViewById(R.id.ad_item_empty);
                convertView.setTag(adHolder);
                break;
            case TYPE_MOVIE:
                movieHolder = new MovieHolder();
                convertView = inflater.inflate(R.layout.channel_listview_item, null);
                movieHolder.coverView = (ImageView) convertView
                        .findViewById(R.id.movie_imageview);
                movieHolder.nameView = (TextView) convertView
                        .findViewById(R.id.movie_name);
                movieHolder.typeView = (TextView) convertView
                        .findViewById(R.id.movie_type_textview);
                movieHolder.voteView = (TextView) convertView
                        .findViewById(R.id.movie_vote_textview);
                movieHolder.onNumberView = (TextView) convertView
                        .findViewById(R.id.movie_on_number_textview);
                movieHolder.vipIcon = (ImageView) convertView
                        .findViewById(R.id.channel_ico_vip);
                convertView.setTag(movieHolder);
                break;
            }
        } else {
            switch (type) {
            case TYPE_AD:
                adHolder = (AdHolder) convertView.getTag();
                break;
            case TYPE_MOVIE:
                movieHolder = (MovieHolder) convertView.getTag();
                break;
            }
        }

        switch (type) {
        case TYPE_AD:
            // The banner is filled again whenever this row's view holds another ad, and
            // adMovieMap needs an entry for this position.
            if (adMovieMap != null) {
                int adPosition = adMovieMap.get(position);
                // The container's tag holds the slot drawn last, as an Integer. A newly inflated
                // container has no tag, so its first bind always draws.
                if (!movie.isAdShown()
                        || !Integer.valueOf(adPosition).equals(adHolder.adContainer.getTag())) {
                    adHolder.adContainer.removeAllViews();
                    AdBannerUtils.showAdView(context, adHolder.adContainer, adItems, adPosition);
                    adHolder.adContainer.setTag(adPosition);
                    movie.setAdShown(true);
                }
            }
            break;
        case TYPE_MOVIE:
            String title = movie.getName();
            movieHolder.nameView.setText(title);

            // 显示VIP图标
            if (movie.isVip()) {
                movieHolder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                movieHolder.vipIcon.setVisibility(View.GONE);
            }

            String type1 = movie.getType();
            // Commas become bars, so "Comedy,Drama" shows as "Comedy|Drama"; a null genre shows as
            // empty text.
            type1 = (type1 == null) ? "" : type1.replace(",", "|");
            movieHolder.typeView.setText(type1);

            String onNumber = movie.getOn();
            movieHolder.onNumberView.setText(onNumber);

            // 总评分
            String vote = movie.getVm();
            // Missing, empty or invalid votes clear the text, so a recycled row shows no leftover
            // score.
            if (vote != null && !vote.equals("") && !StringUtils.isInvalidValue(vote)) {
 
            float voteRank = Float.parseFloat(movie.getVm());
            
            // A perfect score prints as "10" rather than "10.0". Other values keep one decimal, so
            // "7" becomes "7.0".
            if (voteRank == 10) {
                vote = "10";
            } else {
                DecimalFormat df = new DecimalFormat("0.0");
                vote = df.format(Float.parseFloat(movie.getVm()));
            }

            vote = StringUtils.toVoteHtml(vote);
            movieHolder.voteView.setText(Html.fromHtml(vote));
            } else {
                movieHolder.voteView.setText("");
            }

            String tag = movie.getImg();
            movieHolder.coverView.setTag(tag);
            String imageUrl = movie.getImg();
            imageLogic.display(movieHolder.coverView, imageUrl,
                    R.drawable.default_image_bg_small);
            break;
        }

        return convertView;
    }

    public void setMovies(List<ChannelItem> movies) {
        this.movies = movies;
    }

    @Override
    public int getPositionForSection(int section) {
        // section must be in 0..25 or the array access throws. Example: if the first "B" item is
        // at index 3, section 1 returns 3; a letter with no items returns -1.
        String letter = letters[section];
        int position = -1;
        Integer index = null;
        // Until rebuildSectionIndex has run, every section reports -1.
        if (letterIndex != null) {
            index = letterIndex.get(letter);
            if (index != null) {
                position = index;
            }
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section with the latest start at or before position, else 0. Returns 0
        // before the index is built. Sections reporting -1 never match.
        int section = 0;
        if (sections != null) {
            int prevSection = 0;
            int prevStart = -1;
            // Example: with A at 0 and C at 5, position 7 gives section 2 and position 3 gives
            // section 0, since B reports -1.
            for (; section < letters.length; section++) {
                int start = getPositionForSection(section);
                if (start >= 0 && start <= position && start > prevStart) {
                    prevSection = section;
                    prevStart = start;
                }
            }
            return prevSection;
        }

        return section;
    }

    @Override
    public Object[] getSections() {
        return letters;
    }

    /**
     * Call after setMovies; sections and positions reflect the list as it was at this call.
     */
    public void rebuildSectionIndex() {
        letterIndex = new HashMap<String, Integer>();

        // With a null list, letterIndex ends up empty and sections keeps its old value.
        if (movies != null) {
            for (int i = 0; i < movies.size(); i++) {
                String alphabet = movies.get(i).getLt();

                // 首字母可能为null,此处作空指针保护
                if (alphabet != null) {
                    // Only the first item with a given letter is recorded. For letters "A","A","B"
                    // this gives A→0 and B→2; any letter outside A–Z is stored but no section can
                    // reach it.
                    if (!letterIndex.containsKey(alphabet)) {
                        letterIndex.put(alphabet, i);
                    }
                }
            }

            // The names come out in HashMap order, not alphabetical order.
            Set<String> sectionLetters = letterIndex.keySet();
            Iterator<String> sectionLettersIter = sectionLetters.iterator();
            sectionNames = new ArrayList<String>();

            while (sectionLettersIter.hasNext()) {
                sectionNames.add(sectionLettersIter.next());
            }

            sections = new String[sectionLetters.size()];
            sectionNames.toArray(sections);
        }
    }

    /**
     * Holder for a movie row's child views, kept in the row's tag so a recycled row skips the
     * lookups.
     */
    public final class MovieHolder {
        ImageView coverView;
        TextView nameView;
        TextView typeView;
        TextView voteView;
        TextView onNumberView;
        ImageView vipIcon;
    }

    /**
     * Holder for an ad row. Its container's own tag records which ad slot it currently shows.
     */
    private final class AdHolder {
        private LinearLayout adContainer;
    }
}
