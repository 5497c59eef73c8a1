/*
 * An ImageView tied to one ChannelItem, carrying an ImageLogic and a FlowTag set by its owner.
 * loadImage needs both the item and the ImageLogic set first; it asks the ImageLogic to show the
 * item's image into this view.
 */
package tv.pps.tpad.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.R;
import tv.pps.tpad.model.ChannelItem;

/**
 * 瀑布流中的一张图片: holds its item and loads the item's cover through ImageLogic.
 */
public class FlowView extends ImageView {

	private ChannelItem movieData;
	private ImageLogic imageLogic;
	private FlowTag flowTag;

	public FlowView(Context context) {
		super(context);
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMovieData(ChannelItem movieData) {
		this.movieData = movieData;
	}

	public ChannelItem getMovieData() {
		return movieData;
	}

	public void setImageWorker(ImageLogic imageLogic) {
		this.imageLogic = imageLogic;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	/** 加载图片 */
	public void loadImage() {
		// Without either piece the call does nothing, leaving whatever image the view already
		// shows.
		if (imageLogic == null || movieData == null) {
			return;
		}
		imageLogic.display(this, movieData.getImg(), R.drawable.default_image_bg_small);
	}
}
