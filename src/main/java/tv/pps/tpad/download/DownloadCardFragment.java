/*
 * Lists each available storage root as a row showing its path, free and total space, and a
 * radio-style icon marking the current download root. Tapping an icon makes that root the only
 * selected one, saves "<root>/.pps/download" under the "add" setting and updates StoragePaths.
 * Tapping a row opens DownloadPathFragment at that root with browsing off, while the text view
 * opens it at "/" with browsing on. The selected array runs parallel to cardPaths; onCreateView
 * seeds it and the adapter reads and rewrites it.
 */
package tv.pps.tpad.download;

import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.framework.FrameFragmentActivity;

public class DownloadCardFragment extends BaseFragment implements AdapterView.OnItemClickListener{
   
    private ListView listView;
    private TextView textView;
    /**
     * Read once when the fragment object is built, so roots that appear later show up only in a
     * new instance.
     */
    private ArrayList<String> cardPaths = StoragePaths.getAvailablePaths();
    /**
     * One flag per entry of cardPaths at the same index; after an icon tap exactly one is true.
     */
    private boolean[] selected; // 选中效果

    @Override
    public boolean isDataReady() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.download_card_main, container, false);
    	listView = (ListView)view.findViewById(R.id.card_list);
    	textView = (TextView)view.findViewById(R.id.card_textview);
    	listView.setAdapter(new CardAdapter());
    	listView.setOnItemClickListener(this);
    	// getView indexes this array, so it is built here before the list's first layout pass. An
    	// entry is true when its path equals StoragePaths' selected dir, and all stay false if
    	// none matches.
    	selected = new boolean[cardPaths.size()] ;
    	for(int i = 0; i < cardPaths.size(); i++){    		
    		if(cardPaths.get(i).equals(StoragePaths.getSelectedDir())){    			
    			selected[i] = true;
    		}
    	}
    	//点击手动选择下载目录
    	textView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Starts browsing from the filesystem root with entries clickable, so the user can
				// walk to any directory.
				DownloadPathFragment fgmt = new DownloadPathFragment();
				Bundle args = new Bundle();
				args.putString("path", "/");		//初始路径
				args.putBoolean("canclick", true);  //可以手动选择下载目录
				fgmt.setArguments(args);
				((FrameFragmentActivity)getActivity()).openThirdLevel(R.id.detail_fg, fgmt, "手动选择下载目录");
			}
		});
    	return view;
    }
    
    @Override
    public boolean isActive() {
        return false;
    }

    static class CardViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
    }

    class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cardPaths == null ? 0 : cardPaths.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            View view;
            CardViewHolder holder;
            LayoutInflater mInflater = LayoutInflater.from(PPStvApp.getInstance());
            if (convertView == null) {
                view = mInflater.inflate(R.layout.download_card_item, null);
                holder = new CardViewHolder();
                holder.iconView = (ImageView)view.findViewById(R.id.card_ib);
                holder.nameView = (TextView)view.findViewById(R.id.card_name);
                holder.sizeView = (TextView)view.findViewById(R.id.card_size);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CardViewHolder)view.getTag();
            }
            //设置选中效果            	                    	
            holder.iconView.setOnClickListener(new View.OnClickListener() {               
                // A new listener is set on every bind because recycled rows change position; it
                // captures this call's position. Tapping an icon that is already selected does
                // nothing.
                @Override
                public void onClick(View v) {
                	//当前被点击的没有被选中
                	if(!selected[position]){
                		//把selected的项都标注成未选中
                		for(int i = 0 ;i < selected.length; i++){
                			selected[i] = false;
                		}
                		//只把被选中的点标为已经选中
                		selected[position] = true;
                		//添加下载路径
                        SettingsPrefs settings = SettingsPrefs.getInstance();
                        // e.g. root "/mnt/sdcard" is stored as "/mnt/sdcard/.pps/download".
                        String addValue = cardPaths.get(position) + "/.pps/download";
                        settings.setString("add", addValue);
                    	Toast.makeText(getActivity(), "当前下载目录为" + addValue, Toast.LENGTH_SHORT).show();
                    	//修改StoragePaths 的 selectedDir
                        StoragePaths.setSelectedDir(cardPaths.get(position));
                    	// Redraws all rows so the previously selected icon switches to the
                    	// unselected drawable.
                    	notifyDataSetChanged();
                	}
                }
            });                        	
        	if(selected[position]){        		
        		holder.iconView.setBackgroundResource(R.drawable.button_danxuan_select);
        	}
        	else {
        		holder.iconView.setBackgroundResource(R.drawable.button_danxuan_unselect);
			}
                        
            String cardPath = cardPaths.get(position);
            holder.nameView.setText(cardPath);
            // StatFs queries the filesystem holding cardPath on every bind. Block counts are
            // multiplied by the long block size, so the byte totals are computed in long.
            StatFs fs = new StatFs(cardPath);
            long bSize = fs.getBlockSize();
            long size = fs.getBlockCount() * bSize;
            long available = fs.getAvailableBlocks() * bSize;
            
            // e.g. 3 GiB free of 16 GiB reads "剩余空间：3.0G/16.0G".
            String text = "剩余空间：" + formatSize(available) + "/" + formatSize(size);
            holder.sizeView.setText(text);
            return view;
        }

    }

    /**
     * Converts bytes to MB by dividing by 1024 twice. Above 1000 MB it reports GB rounded half-up
     * to two decimals; otherwise it reports whole MB, truncated. Examples: 524288000 bytes is 500
     * MB and gives "500M". 1050000000 bytes is about 1001 MB and gives "0.98G". 2147483648 gives
     * "2.0G" because the double is appended as is.
     */
    public static String formatSize(long size) {
        double dSize = size;
        StringBuffer sb = new StringBuffer();
        
        if(dSize / 1024 / 1024 > 1000){
        	sb.append(new BigDecimal(dSize / 1024 / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        	sb.append("G");
        }
        else{           
        	sb.append((int) (dSize / 1024 / 1024));
        	sb.append("M");
        }
        return sb.toString();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int cardPos, long id) {
    	DownloadPathFragment fragment = new DownloadPathFragment();
    	Bundle args = new Bundle();
    	args.putString("path", cardPaths.get(cardPos));	//把sdcard路径也传过去
    	args.putBoolean("canclick", false); //不允许手动选择下载目录
    	fragment.setArguments(args);
        ((FrameFragmentActivity)getActivity()).openThirdLevel(R.id.detail_fg, fragment, "手动选择下载目录");
    }
    
}
