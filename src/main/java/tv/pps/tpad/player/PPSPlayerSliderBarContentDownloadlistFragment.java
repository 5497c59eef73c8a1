/*
 * The fragment gets the episodes from PlayerState once its activity exists and builds a boolean
 * array of the same length beside them, so marked[i] always belongs to episodes.get(i). Row taps,
 * the select-all button and the confirm button all change that array and then call
 * notifyDataSetChanged, which has the adapter redraw every mark icon from it. Confirm walks the
 * array in list order, turns each marked episode into a DownloadItem and clears its mark. Views
 * are looked up in onCreateView and listeners are attached in onActivityCreated, so
 * onActivityCreated relies on those fields already being set.
 */
package tv.pps.tpad.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseFragmentForPlayer;
import tv.pps.tpad.R;
import tv.pps.tpad.download.ConfigWriteTask;
import tv.pps.tpad.download.DownloadItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.util.AppHelper;

/**
 * The slider's download list: the playing show's episodes with a mark each; "select all" marks or
 * clears them all, "confirm" queues the marked ones for download through ConfigWriteTask.
 */
public class PPSPlayerSliderBarContentDownloadlistFragment extends BaseFragmentForPlayer implements View.OnTouchListener {
	private View rootView;
	private ListView downloadListView;
	private Button selectAllButton;
	private Button confirmButton;
	private ArrayList<Episode> episodes;
	/**
	 * One flag per episode, all false at first; its length is fixed when onActivityCreated runs.
	 */
	private boolean[] marked;
	private DownloadListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's host adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.ppsplayer_sliderbar_content_downloadlist_fragment, container, false);
		downloadListView = (ListView) rootView.findViewById(R.id.ppsplayer_sliderbar_content_downloadlist);
		selectAllButton = (Button) rootView.findViewById(R.id.ppsplayer_sliderbar_content_downloadlist_selectall);
		confirmButton = (Button) rootView.findViewById(R.id.ppsplayer_sliderbar_content_downloadlist_confirm);
		// Consuming every touch keeps touches from reaching views behind the slider.
		rootView.setOnTouchListener(this);
		rootView.setClickable(true);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null list becomes an empty one, which gives zero rows and a zero-length mark array;
		// select-all then changes nothing and confirm shows the no-task toast.
		episodes = PlayerState.getInstance().getVideoList();
		if (episodes == null) {
			episodes = new ArrayList<Episode>();
		}
		marked = new boolean[episodes.size()];
		adapter = new DownloadListAdapter();
		downloadListView.setAdapter(adapter);

		downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header rows are added here, so the tapped position is the episode index
				// itself.
				marked[position] = !marked[position];
				adapter.notifyDataSetChanged();
			}
		});

		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// All marked already: clears them; otherwise marks every episode.
				boolean all = true;
				// Example: marks {true, false, true} give all = false, so every mark is set;
				// pressing again finds all = true and clears every mark. An empty array counts as
				// all marked.
				for (boolean m : marked) {
					all &= m;
				}
				for (int i = 0; i < marked.length; i++) {
					marked[i] = !all;
				}
				adapter.notifyDataSetChanged();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<DownloadItem> tasks = new ArrayList<DownloadItem>();
				for (int i = 0; i < marked.length; i++) {
					if (marked[i]) {
						tasks.add(episodes.get(i).toDownloadItem());
						// Clearing each mark as it is queued keeps a second confirm from queueing
						// the same episodes again.
						marked[i] = false;
					}
				}
				PpsLog.verbose("urllist__", "download from player: " + tasks.size());
				// Zero marked episodes shows a message and starts no ConfigWriteTask.
				if (tasks.size() == 0) {
					AppHelper.showCenteredToast(R.string.details_download_no_task_message);
				} else {
					(new ConfigWriteTask(tasks)).execute(new Void[0]);
					AppHelper.showCenteredToast(R.string.details_download_promsg);
				}
				// The list is redrawn so the cleared marks show as unselected.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}

	/**
	 * The adapter reads the fragment's episodes and marked fields directly, so each refresh shows
	 * their current contents.
	 */
	private class DownloadListAdapter extends BaseAdapter {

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
			if (convertView == null) {
				// Without a parent, the item layout's own root layout parameters are not applied.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ppsplayer_sliderbar_content_listitem, null);
			}
			TextView label = (TextView) convertView.findViewById(R.id.ppsplayer_sliderbar_content_listtext);
			ImageView mark = (ImageView) convertView.findViewById(R.id.ppsplayer_sliderbar_content_listimg);
			label.setText(episodes.get(position).getTitle());
			mark.setImageResource(marked[position] ? R.drawable.button_danxuan_select : R.drawable.button_danxuan_unselect);
			return convertView;
		}
	}
}
