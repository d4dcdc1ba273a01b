/*
 * Pager adapter that turns each FrameItem into a full-size ImageView, whose picture ImageLoader
 * fetches asynchronously from the item's path. The page object is the ImageView itself: it is
 * added to the pager on instantiate and removed on destroy, which is why isViewFromObject only
 * compares identity.
 */
package com.pelrario.tigerinphoneprank.animalframes.framedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FrameAdapter extends PagerAdapter {

	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Held by reference. FrameSelectionScreen passes the same list to every adapter it creates.
	 */
	private List<FrameItem> frames;

	public FrameAdapter(Context context, List<FrameItem> frames) {
		super();
		this.context = context;
		this.frames = frames;
		imageLoader = ImageLoader.getInstance();
	}


    @Override
    public int getCount() {
        // One page per frame; no extra pages are added for the wrap-around.
        return frames.size();
    }

    /**
     * Tells the pager its data may have changed, so it queries getCount and the pages again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
	@Override
    public Object instantiateItem(View container, final int position) {

		final ImageView imageView = new ImageView(context);

		ViewPager.LayoutParams vpParams = new ViewPager.LayoutParams();

		// Each page fills the pager.
		vpParams.width = ViewPager.LayoutParams.MATCH_PARENT;
		vpParams.height = ViewPager.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(vpParams);
		imageLoader.displayImage(frames.get(position).getPath(), imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			  
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
                // Only frames wider than tall (800x480 rows in FrameFactory) switch to CENTER_CROP
                // once loaded; portrait frames keep the ImageView default, FIT_CENTER. The
                // decision uses the table size, not the loaded bitmap.
                if (frames.get(position).getWidth() > frames.get(position).getHeight()) {
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.invalidate();
                }
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		((ViewPager) container).addView(imageView);
    	
        return imageView;

    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((ImageView) view);
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {		
        return view == ((ImageView) object);
	}
}
