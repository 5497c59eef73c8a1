/*
 * Binds a list of source maps to rows of a switch list, labelling each row from its "play_type"
 * value. getView reuses recycled rows through a holder kept in each view's tag. Each of the types
 * "0" to "3" shows "BP源", and "p2p" shows "HP源".
 */
package tv.pps.tpad.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tv.pps.tpad.R;

public class SourceListAdapter extends BaseAdapter {
    
    private Context context;
    private ArrayList<HashMap<String,Object>> items;
    private LayoutInflater inflater;
    
    public SourceListAdapter(Context context, ArrayList<HashMap<String,Object>> SourceList){
       
        this.context=context;
        items=SourceList;
        // The inflater comes from the context passed in, and the adapter keeps that context for as
        // long as it lives.
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }
 
    @Override
    public int getCount() {
           return items.size();
    }
 
    @Override
    public Object getItem(int i) {
           return items.get(i);
    }
 
    @Override
    public long getItemId(int i) {
           return i;
    }
 
    private class ViewHolder{
           private TextView label;
    }
   
    @Override
    public View getView(int position, View convert, ViewGroup parent) {
           ViewHolder holder = null;
           if(null==convert){
               holder = new ViewHolder();
               convert = inflater.inflate(R.layout.ppsplayer_httpswitch_listitem, null);
               holder.label=(TextView) convert.findViewById(R.id.ppsplayer_httpswitch_listview_item_text);
               convert.setTag(holder);
           }else{
               holder = (ViewHolder) convert.getTag();
           }
           // The cast needs the value to be a String or null; any other type throws
           // ClassCastException.
           String play_type=(String) items.get(position).get("play_type");
           // A null or unmatched type sets no text, so a recycled row keeps the label of the row
           // it last showed, and a new row keeps the layout's default text.
           if(play_type != null){
               // These checks are separate ifs, and at most one matches because the compared
               // strings all differ.
               if(play_type.equals("3"))
                   holder.label.setText("BP源");
               if(play_type.equals("0"))
                   holder.label.setText("BP源");
               if(play_type.equals("2"))
                   holder.label.setText("BP源");
               if(play_type.equals("1"))
                   holder.label.setText("BP源");
               if(play_type.equals("p2p"))
                   holder.label.setText("HP源");
               }
           return convert;    
    }
    
}
