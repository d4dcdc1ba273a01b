/*
 * Shows the frames in a swipeable, wrapping pager, with thumbnail previews of the neighbouring
 * frames, and opens an editor screen for the frame the user taps. The frame list is built once by
 * FrameFactory.buildFrames. resetAdapter wraps it in a fresh FrameAdapter at creation and again on
 * every resume after a pause. Page-selected, scroll-state, scroll and touch callbacks share the
 * fields currentPage, scrollState and pageScrolled, which decide both wrap-around jumps and
 * whether a touch counts as a tap. A banner ad is also loaded, and AdHelper is asked to show an ad
 * on creation and on back when it reports one available.
 */
package com.pelrario.tigerinphoneprank.animalframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dexati.adclient.AdHelper;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.animalframes.framedata.FrameAdapter;
import com.pelrario.tigerinphoneprank.animalframes.framedata.FrameFactory;
import com.pelrario.tigerinphoneprank.animalframes.framedata.FrameItem;

import java.util.List;

public class FrameSelectionScreen extends Activity {
    private List<FrameItem> frames;
    FrameAdapter adapter;
    private ImageLoader imageLoader;
    private ViewPager pager;
    /**
     * Last scroll state seen. It is written only after handleScrollState has run, so the wrap
     * check reads the state that came before the current one.
     */
    private int scrollState;
    /**
     * Index last reported by onPageSelected. onResume uses it to put the pager back on the same
     * frame after the adapter is rebuilt.
     */
    private int currentPage;
    /**
     * Set by any page scroll and cleared when a finger goes down. A finger-up with it still false
     * is treated as a tap.
     */
    private boolean pageScrolled;

    private ImageView prevImage;
    private ImageView nextImage;
    private boolean pastePhoto = false;
    private AdView adView = null;
    /**
     * Set only in onPause, so onResume rebuilds the adapter only after a real pause and not on the
     * first resume after onCreate.
     */
    boolean reloadPending;
    int selectedIndex;
    private TextView titleView;
    private boolean collageMode;
    private boolean blendPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_selection);
        titleView = (TextView) findViewById(R.id.frame_title);
        imageLoader = ImageLoader.getInstance();

        Intent intent = getIntent();
        // All three extras default to false when the caller omits them. Of the three, only
        // collageMode is passed on to the editor.
        pastePhoto = intent.getBooleanExtra("paste_photo", false);
        collageMode = intent.getBooleanExtra("isCollage", false);
        blendPhoto = intent.getBooleanExtra("blend_photo", false);
        showTitle();

        pager = (ViewPager) findViewById(R.id.pager);
        nextImage = (ImageView) findViewById(R.id.imgView_nextImage);
        prevImage = (ImageView) findViewById(R.id.imgView_prevImage);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Order matters: isSettling inside handleScrollState still sees the previous
                // state. A pager that reaches IDLE from SETTLING (after a fling) does not wrap,
                // while one released straight to IDLE does.
                handleScrollState(state);
                scrollState = state;
            }

            private void handleScrollState(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    wrapIfNeeded();
                }
            }

            private void wrapIfNeeded() {
                if (!isSettling()) {
                    wrapAround();
                }
            }

            private boolean isSettling() {
                return scrollState == ViewPager.SCROLL_STATE_SETTLING;
            }

            // Jumps without animation. Settling on page 0 moves to the last page (count-1, which
            // is 20 for 21 frames), and settling on the last page moves to 0; middle pages are
            // left alone.
            private void wrapAround() {
                final int n = pager.getAdapter().getCount() - 1;
                if (currentPage == 0) {
                    pager.setCurrentItem(n, false);
                } else if (currentPage == n) {
                    pager.setCurrentItem(0, false);
                }


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageScrolled = true;
                // Previews are refreshed on every scroll callback and read getCurrentItem, not the
                // position passed in.
                updatePreviews();
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pageScrolled = false;
                        break;

                    // A release with no scroll since the finger went down becomes performClick,
                    // which runs the click listener below and opens the editor.
                    case MotionEvent.ACTION_UP:
                        if (!pageScrolled) {
                            v.performClick();
                            pageScrolled = false;
                        }
                        break;
                }
                // Returning false lets the pager still receive the event and handle swiping.
                return false;
            }
        });
        pager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openEditor();

            }
        });
        // One layer, so each frame carries only its primary spot.
        frames = FrameFactory.buildFrames(this, 1);
        // Sets the adapter and fills both previews for page 0, where the previous preview wraps to
        // the last frame.
        resetAdapter();
        adView = (AdView) findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner always loads; the AdHelper ad is shown only when it reports one available.
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
    }

    private void showTitle() {
        titleView.setText(getResources().getString(R.string.frame_selection_embed_title));
    }

    /**
     * Fills the side thumbnails straight from FrameFactory.frameUris and wraps at both ends. On
     * page 0 the previous preview is the last URI; on the last page (20) the previous preview is
     * index 19 and the next is index 0. Indexes come from the URI table, not the adapter, so the
     * table and the frame list must be the same length.
     */
    public void updatePreviews() {
        if (pager.getCurrentItem() == 0) {
            String prevPath = FrameFactory.frameUris[FrameFactory.frameUris.length - 1];
            imageLoader.displayImage(prevPath, prevImage);
        } else {
            String prevPath = FrameFactory.frameUris[pager.getCurrentItem() - 1];
            imageLoader.displayImage(prevPath, prevImage);
        }

        if (pager.getCurrentItem() >= (FrameFactory.frameUris.length - 1)) {
            // prepare for last item
            nextImage.setImageResource(0);
            String prevPath = FrameFactory.frameUris[FrameFactory.frameUris.length - 2];
            String nextPath = FrameFactory.frameUris[0];
            imageLoader.displayImage(prevPath, prevImage);
            imageLoader.displayImage(nextPath, nextImage);
        } else {
            String nextPath = FrameFactory.frameUris[pager.getCurrentItem() + 1];
            imageLoader.displayImage(nextPath, nextImage);
        }

    }

    public void openEditor() {
        // Because && binds tighter than ||, the network check applies only to http URIs: a frame
        // in the disk cache or a drawable frame opens offline. If none of the three conditions
        // holds, the tap does nothing.
        selectedIndex = pager.getCurrentItem();
        // Open the editor if the frame is cached, bundled, or downloadable right now
        if (ImageLoader.getInstance().getDiskCache().get(FrameFactory.frameUris[selectedIndex]).exists() || FrameFactory.frameUris[selectedIndex].contains("drawable://") || FrameFactory.frameUris[selectedIndex].contains("http://") && isNetworkConnected()) {
            Intent intent;
            // Indexes 2, 4, 6, 7, 18 and 20 are exactly the 480x800 rows of
            // FrameFactory.frameSizes. These portrait frames open in EditScreen; every 800x480
            // frame opens in EditLandScapeScreen.
            if (selectedIndex != 2 && selectedIndex != 4 && selectedIndex != 6 && selectedIndex != 7 && selectedIndex != 18 && selectedIndex != 20)  {
                intent = new Intent(FrameSelectionScreen.this, EditLandScapeScreen.class);

            } else {
                intent = new Intent(FrameSelectionScreen.this, EditScreen.class);
            }

            intent.putExtra("frameindex", selectedIndex);
            intent.putExtra("isCollage", collageMode);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        reloadPending = true;
        super.onPause();
    }

    @Override
    protected void onResume() {

        // The pager comes back at the frame that was being viewed.
        if (reloadPending) {
            reloadPending = false;
            resetAdapter();
            // A newly set adapter starts at page 0, so the saved page is restored explicitly.
            pager.setCurrentItem(currentPage);
        }
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Each call builds a new adapter over the same frame list, then redraws the previews for the
     * current page.
     */
    private void resetAdapter() {
        adapter = new FrameAdapter(FrameSelectionScreen.this, frames);
        adapter.refresh();
        pager.setAdapter(adapter);
        updatePreviews();
    }

    public void onNext(View view) {
        // 20 is the last index of the 21 frames; stepping past it wraps to 0.
        if (pager.getCurrentItem() == 20) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public void onPrevious(View view) {
        // From page 0, stepping back wraps to the last frame, index 20.
        if (pager.getCurrentItem() == 0) {
            pager.setCurrentItem(20);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    /**
     * Returns false when there is no active network or the active one is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }
}
