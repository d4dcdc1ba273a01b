/*
 * Draws and edits a framed photo collage on a custom View. EditableSticker photos go at the
 * bottom, then the frame bitmap and its eraser-painted spot overlays share a layer of their own,
 * and text and bitmap stickers, brush strokes and touch guides go on top. Touches go to the brush
 * code in freehand mode; otherwise they go to spot buttons and then to DragHelper, which calls
 * back getDraggableObjectAtPoint, provideItemInfo, transformItem, moveDraggableObject and
 * onItemTapped. setBackgroundBitmap or a first onDraw must set clipRect before addFrameStickers
 * runs, and buttons exist only after the first draw with a background. flatten bakes the frame,
 * overlays and strokes into a new background once, after which overlays stop being drawn,
 * hit-tested or aligned.
 */
package com.pelrario.tigerinphoneprank.animalframes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.b.c;
import com.km.drawonphotolib.b.e;
import com.km.drawonphotolib.b.g;
import com.km.drawonphotolib.b.i;
import com.km.drawonphotolib.b.j;
import com.km.drawonphotolib.b.l;
import com.km.drawonphotolib.b.m;
import com.km.drawonphotolib.b.n;
import com.km.drawonphotolib.b.o;
import com.km.drawonphotolib.b.p;
import com.km.drawonphotolib.b.q;
import com.km.drawonphotolib.b.r;
import com.km.drawonphotolib.b.s;
import com.km.drawonphotolib.brushstyles.a;
import com.pelrario.tigerinphoneprank.animalframes.framedata.FrameItem;
import com.pelrario.tigerinphoneprank.animalframes.framedata.ImageUtils;
import com.pelrario.tigerinphoneprank.animalframes.utils.BitmapSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.ButtonItem;
import com.pelrario.tigerinphoneprank.animalframes.utils.DragHelper;
import com.pelrario.tigerinphoneprank.animalframes.utils.DragHelper.TouchEvent;
import com.pelrario.tigerinphoneprank.animalframes.utils.EditableSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.EditableSticker.ItemInfoSink;
import com.pelrario.tigerinphoneprank.animalframes.utils.TextSticker;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View implements DragHelper.DragListener {
	/**
	 * Works on the last entry of images, so call it right after addImage, and the list must not be
	 * empty. A null rectF resets an EditableSticker's bounds; otherwise an EditableSticker gets
	 * updateBounds with false and anything else is cast to TextSticker.
	 */
	public void applyImage(Context context, RectF rectF){
		Resources r = context.getResources();
		if(rectF == null){
			if(images.get(images.size() - 1) instanceof EditableSticker)
				((EditableSticker) images.get(images.size() - 1)).resetBounds(r);
		} else {
			if(images.get(images.size() - 1) instanceof EditableSticker)
				((EditableSticker) images.get(images.size() - 1)).updateBounds(r, rectF, false);
			else
				((TextSticker) images.get(images.size() - 1)).updateBounds(r, rectF);
		}
	}

	/**
	 * Same as applyImage but on the last overlay, passing true to EditableSticker.updateBounds;
	 * addFrameStickers calls it right after each addOverlay so each spot rect lands on the sticker
	 * just created.
	 */
	public void applyOverlay(Context context, RectF rectF){
		Resources r = context.getResources();
		if(rectF == null){
			if(overlays.get(overlays.size() - 1) instanceof EditableSticker)
				((EditableSticker) overlays.get(overlays.size() - 1)).resetBounds(r);
		} else {
			if(overlays.get(overlays.size() - 1) instanceof EditableSticker)
				((EditableSticker) overlays.get(overlays.size() - 1)).updateBounds(r, rectF, true);
			else
				((TextSticker) overlays.get(overlays.size() - 1)).updateBounds(r, rectF);
		}
	}

	/**
	 * With useLast, loads the last image when it is a BitmapSticker. Otherwise walks images from
	 * the front; example: [BitmapSticker, marked BitmapSticker, TextSticker] stops at index 1 and
	 * loads index 0, and a one-item list loads index 0 itself.
	 */
	public void applyBitmapSticker(Context context, boolean useLast, int[] position){
		Resources r = context.getResources();
		if(useLast){
			if(images.get(images.size() - 1) instanceof BitmapSticker)
				((BitmapSticker) images.get(images.size() - 1)).load(r, position);
		} else {
			// Finds the first marked item, or else the last item, and loads the item just before
			// it (index 0 if it is first) when that item is a BitmapSticker. Only bitmap and text
			// stickers can be marked.
			for (int i = 0; i < images.size(); i++) {
				if (images.get(i) instanceof BitmapSticker) {
					if (((BitmapSticker) images.get(i)).isMarked() || images.size() == i + 1) {
						if (images.get(i != 0 ? i - 1 : i) instanceof BitmapSticker)
							((BitmapSticker) images.get(i != 0 ? i - 1 : i)).load(r, position);
						return;
					}
				} else if ((images.get(i) instanceof TextSticker && ((TextSticker) images.get(i)).isMarked()) || images.size() == i + 1) {
					if (images.get(i != 0 ? i - 1 : i) instanceof BitmapSticker)
						((BitmapSticker) images.get(i != 0 ? i - 1 : i)).load(r, position);
					return;
				}
			}
		}
	}

	public void setOnTapListener(OnTapListener onTapListener){
		tapListener = onTapListener;
	}

	/**
	 * Paints in a fixed order: photos under the frame, then the frame layer, then buttons, text
	 * and bitmap stickers, stored strokes, the stroke in progress and the guides. Later items
	 * cover earlier ones, so a stroke always sits above every sticker.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A clipRect left by setBackgroundBitmap or by the previous frame limits the photos to the
		// frame area.
		if(clipRect != null){
			canvas.save();
			canvas.clipRect(clipRect);
		}

		// Only EditableSticker entries are drawn here, under the frame; text and bitmap stickers
		// in the same list are drawn later, above it.
		int imagesSize = images.size();
		for (int i = 0; i < imagesSize; i++) {
			try {
				if (images.get(i) instanceof EditableSticker)
					((EditableSticker) images.get(i)).draw(canvas);
			}  catch (Exception e){
				// skip an item that fails to draw
			}
		}
		// The frame and its spot overlays get a layer of their own, so the overlays' eraser cuts
		// the spots out of the frame only and the photos under it show through.
		int frameLayer = canvas.saveLayer(null, null);
		if (backgroundBitmap != null) {
			float bitmapRatio = (backgroundBitmap.getWidth() * 1.0f) / backgroundBitmap.getHeight();
			float width = getWidth() / bitmapRatio;
			float h = getHeight();

			imageBounds.top = (getHeight()-width) / 2;
			imageBounds.bottom = (getHeight()-width) / 2;
			// here the background is always fitted to the view height
			width = getHeight() * bitmapRatio;
			imageBounds.left = (getWidth()-width) / 2;
			imageBounds.right = (getWidth()-width) / 2;
			imageBounds.top = 0;
			imageBounds.bottom = 0;

			// Recomputed on every frame and fitted to the view height. Example: a 500x1000 bitmap
			// (ratio 0.5) in a 1080x1920 view gives width 960 and left 60. This replaces whatever
			// clipRect setBackgroundBitmap chose, and the button and overlay maths read it.
			clipRect = new Rect((int)imageBounds.left, (int)imageBounds.top, (int)(imageBounds.left + width), (int)(imageBounds.top + h));

			canvas.clipRect(clipRect);
			canvas.drawBitmap(backgroundBitmap, null, clipRect, null);
			// Built only once, on the first frame that has a background. buttonsCreated prevents
			// duplicates on later frames, and alignButtons then moves each button onto its
			// overlay's centre.
			if (!hideButtons && !buttonsCreated) {
				//Build an array of button items, one for each frame point
				float[][] points = EditScreen.getFramePoints();
				// Each point holds x, y, the frame width in the units x and y use, and a height
				// not read here. Example with ImageUtils.scale 2, frame width 480 and clip width
				// 960: currentRatio is 2, so x 100 lands 100/2*2 = 100 px right of clipRect.left,
				// and scale is 960/500 = 1.92 for a 500-wide background.
				for (int i = 0; i < points.length; i++) {
					float x = points[i][0];
					float y = points[i][1];
					float frameWidth = points[i][2];
					float frameHeight = points[i][3];
					//Scale from frame point units to the clip rect
					float currentRatio = (float)clipRect.width() / frameWidth;
					//Scale of the background bitmap on screen
					float scale = (float)clipRect.width() / backgroundBitmap.getWidth() ;
					//Get the button position relative to Clip rect
					float posX = clipRect.left + (x / ImageUtils.scale * currentRatio);
					float posY = clipRect.top + (y / ImageUtils.scale *currentRatio);
					ButtonItem item = new ButtonItem(buttonBitmap, posX, posY, scale);
					// The position is 1-based and is passed to onButtonClick. hideButton and
					// showButton take a 0-based index.
					item.position = i + 1;
					item.count = points.length;
					buttons.add(item);
				}
				buttonsCreated = true;
				// addFrameStickers may have run before any buttons existed, when alignButtons had
				// nothing to move, so the new buttons are snapped onto the overlays here.
				alignButtons();
			}
		}

        int overlaysSize = overlays.size();
        // After flatten the overlays are already part of the background bitmap and are no longer
        // drawn.
        if (!baked) {
            for (int i = 0; i < overlaysSize; i++) {
                if (overlays.get(i) instanceof TextSticker) {
                    ((TextSticker) overlays.get(i)).draw(canvas);
                } else if (overlays.get(i) instanceof EditableSticker) {
                    ((EditableSticker) overlays.get(i)).draw(canvas);
                }
            }
        }
		// Compositing the layer here applies the eraser cut-outs before anything else is drawn on
		// top.
		canvas.restoreToCount(frameLayer);

        // Buttons are left out of the bitmap that flatten renders.
        if (!hideButtons && !flattening) {
			for (int i=0; i<buttons.size(); i++) {
				if (!buttons.get(i).hidden)
					buttons.get(i).draw(canvas);
			}
		}

        if (!flattening) {
//skip drawing the base items while flattening
            int itemsSize = images.size();
            for (int i = 0; i < itemsSize; i++) {
                if (images.get(i) instanceof TextSticker) {
                    ((TextSticker) images.get(i)).draw(canvas);
                } else if (images.get(i) instanceof BitmapSticker) {
                    ((BitmapSticker) images.get(i)).draw(canvas);
                }
            }
        }
		// draw brush strokes
		for (g brush : strokes) {
			// Strokes are drawn in the order ACTION_UP stored them, so later strokes cover earlier
			// ones.
			brush.a(canvas);
		}

		// draw current brush stroke
		if (currentBrush != null) {
			// The stroke still under the finger, or a brush handed in through setDrawingObject, is
			// drawn over the stored ones.
			currentBrush.a(canvas);
		}
		if (showTouchGuide) {
			drawGuides(canvas);
		}

		if(clipRect != null){
			canvas.restore();
		}
	}

	/**
	 * Draw circles to show the touch target radius
	 */
	private void drawGuides(Canvas c) {
		// Touch points show only while a finger is down, and for at most two pointers.
		if (!touchState.hasPoints()) return;
		// The paint is set up on every call, which also puts the stroke width of 2 left by the
		// previous call's line back to 1.
		guidePaint.setColor(0xFF00ff00);
		guidePaint.setStrokeWidth(1.f);
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setAntiAlias(true);
		float[] targetX = touchState.getPointXs();
		float[] targetY = touchState.getPointYs();
		float[] targetRadius = touchState.getPointRadii();
		int touches = touchState.getPointerCount();
		// Only the first two pointers get circles, however many are down.
		touches = Math.min(touches, 2);
		for (int i = 0; i < touches; i++) {
			// Example: a reported radius of 0.5 gives r = 10 and a drawn circle of radius 20.
			final float r = targetRadius[i] * 20.0f;
			c.drawCircle(targetX[i], targetY[i], r * 2.f, guidePaint);
		}

		if (touches == 2) {
			guidePaint.setStrokeWidth(2.f);
			c.drawLine(targetX[0], targetY[0], targetX[1], targetY[1], guidePaint);
		}
	}

	/**
	 * In freehand mode every event is consumed: ACTION_DOWN builds a new brush from the current
	 * settings, ACTION_MOVE feeds it, and ACTION_UP stores it in strokes and clears currentBrush.
	 * Otherwise a down event on a visible button fires the listener and stops there, and
	 * everything else goes to DragHelper.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (freeHandMode) {
			// handle brush events
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// brushStyle comes from setDrawingObject. Each style constant picks a brush class,
				// which gets brushColor and brushSize, some also brushAlpha or brushDensity, and
				// the down event last. A style that matches no branch leaves currentBrush as it
				// was.
				if (brushStyle == a.l) {
					currentBrush = new q();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.m) {
					currentBrush = new n();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.n) {
					currentBrush = new s();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.o) {
					currentBrush = new com.km.drawonphotolib.b.k();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.p) {
					// These two brushes also take the view's width and height as they are at the
					// moment of the touch.
					currentBrush = new p(getWidth(), getHeight());
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.q) {
					currentBrush = new j(getWidth(), getHeight());
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.r) {
					currentBrush = new com.km.drawonphotolib.b.h();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.b(brushAlpha);
					currentBrush.a(event);
				} else if (brushStyle == a.a) {
					currentBrush = new com.km.drawonphotolib.b.a();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.b_3) {
					currentBrush = new com.km.drawonphotolib.b.b();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.c_3) {
					currentBrush = new c();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.d) {
					currentBrush = new com.km.drawonphotolib.b.d();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.e) {
					currentBrush = new e();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.i) {
					currentBrush = new m();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.a(event);
				} else if (brushStyle == a.g) {
					currentBrush = new i();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.b(brushDensity);
					currentBrush.a(event);
				} else if (brushStyle == a.h) {
					currentBrush = new l();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.b(brushDensity);
					currentBrush.a(event);
				} else if (brushStyle == a.k) {
					currentBrush = new com.km.drawonphotolib.b.f();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.b(brushDensity);
					currentBrush.a(event);
				} else if (brushStyle == a.j) {
					currentBrush = new r();
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.b(brushDensity);
					currentBrush.a(event);
				} else if (brushStyle == a.f) {
					// This brush also takes the context and a round cap.
					currentBrush = new o(context);
					currentBrush.a(brushColor);
					currentBrush.a((float) brushSize);
					currentBrush.b(brushDensity);
					currentBrush.a(Paint.Cap.ROUND);
					currentBrush.a(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentBrush != null)
					currentBrush.a(event);
				break;
			case MotionEvent.ACTION_UP:
				if (currentBrush != null) {
					// The brush is stored before the up event is passed, so the object in strokes
					// is the one that receives the final point.
					strokes.add(currentBrush);
					currentBrush.a(event);
					currentBrush = null;
				}
				break;
			}
			invalidate();
			return true;
		} else {
// check for button touches
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float x = event.getX();
				float y = event.getY();
				// Buttons are checked in list order and the first visible one containing the point
				// wins. Its 1-based position and the group from setButtonImage go to the listener,
				// which must have been set.
				for (int i=0; i<buttons.size(); i++) {
					ButtonItem b = buttons.get(i);
					if (b == null) continue;
					if (b.contains(x, y) &&
							!b.hidden) {
// touched a button bounds
						buttonClickListener.onButtonClick(buttonGroup, b.position);
						return true;
					}
				}
			}
			// Moves and ups that follow a button press also land here, since only the down event
			// is intercepted.
			return touchHandler.onTouchEvent(event);
		}
	}

	public void setOnButtonClickListener(OnButtonClickListener listener){
		this.buttonClickListener = listener;
	}

	/**
	 * Hit-tests from the end of the list, the top, downward, by kind: a TextSticker under the
	 * point beats any BitmapSticker, which beats any EditableSticker photo, whatever their list
	 * order. Overlays are tried last, and only before flatten.
	 */
	@Override
	public Object getDraggableObjectAtPoint(TouchEvent event) {
		float x = event.getX();
		float y = event.getY();

		int lastIndex = images.size() - 1;
		for (int i = lastIndex; i >= 0; i--) {
			Object item = images.get(i);
			if (item instanceof TextSticker && ((TextSticker) item).contains(x, y)) {
				return item;
			}
		}

		for (int i = lastIndex; i >= 0; i--) {
			Object item = images.get(i);
			if (item instanceof BitmapSticker && ((BitmapSticker) item).contains(x, y)) {
				return item;
			}
		}

		for (int i = lastIndex; i >= 0; i--) {
			Object item = images.get(i);
			if (item instanceof EditableSticker && ((EditableSticker) item).contains(x, y)) {
				return item;
			}
		}
		if (!baked) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				Object item = overlays.get(i);
				if (item instanceof EditableSticker && ((EditableSticker) item).contains(x, y)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * DragHelper calls this while dragging; the touch is copied so drawGuides can show it.
	 */
	@Override
	public void moveDraggableObject(Object item, TouchEvent event) {
		touchState.copyFrom(event);

		if (item != null) {
			//put the item on the top so it's the first one checked for a touch hit
			if (!overlays.contains(item)) {
				images.remove(item);
				images.add(item);
			}
		}
		invalidate();
	}

	/**
	 * Reports centre, mean scale (scales 1.2 and 0.8 give 1.0), separate scales and rotation to
	 * DragHelper. With alignFlags at 1 the three flags come out true, false, true; setting bit 2
	 * flips the first two. Anything that is neither a TextSticker nor a BitmapSticker is cast to
	 * EditableSticker.
	 */
	@Override
	public void provideItemInfo(Object item, ItemInfoSink sink) {
		if(item instanceof TextSticker){
			TextSticker ts = (TextSticker) item;
			sink.setItemInfo(ts.getCenterX(), ts.getCenterY(), (alignFlags & 2) == 0,
					(ts.getScaleX() + ts.getScaleY()) / 2, (alignFlags & 2) != 0,
					ts.getScaleX(), ts.getScaleY(), (alignFlags & 1) != 0,
					ts.getRotation());
		}
		else if(item instanceof BitmapSticker){
			BitmapSticker bs = (BitmapSticker) item;
			sink.setItemInfo(bs.getCenterX(), bs.getCenterY(), (alignFlags & 2) == 0,
					(bs.getScaleX() + bs.getScaleY()) / 2, (alignFlags & 2) != 0,
					bs.getScaleX(), bs.getScaleY(), (alignFlags & 1) != 0,
					bs.getRotation());
		} else {
			EditableSticker sticker = (EditableSticker) item;
			sink.setItemInfo(sticker.getCenterX(), sticker.getCenterY(), (alignFlags & 2) == 0,
					(sticker.getScaleX() + sticker.getScaleY()) / 2, (alignFlags & 2) != 0,
					sticker.getScaleX(), sticker.getScaleY(), (alignFlags & 1) != 0,
					sticker.getRotation());
		}
	}

	/**
	 * Hands the sink's new values to the item. done decides whether a redraw happens and is
	 * returned to DragHelper. After an EditableSticker changes, the buttons are re-centred on the
	 * overlays.
	 */
	@Override
	public boolean transformItem(Object item, ItemInfoSink sink, TouchEvent event) {
		touchState.copyFrom(event);
		boolean done = false;
		// Only EditableSticker moves buttons. Anything that is neither EditableSticker nor
		// BitmapSticker is treated as a TextSticker.
		if(item instanceof EditableSticker){
			done = ((EditableSticker) item).applyTransform(sink);
			alignButtons();
		} else if(item instanceof BitmapSticker){
			done = ((BitmapSticker)item).applyTransform(sink);
		} else {
			done = ((TextSticker)item).applyTransform(sink);
		}
		if (done) {
			invalidate();
		}
		return done;
	}

	/**
	 * Set only while flatten renders into its bitmap; onDraw reads it to leave out buttons and
	 * stickers.
	 */
	private boolean flattening;
	/**
	 * After flatten this returns the rendered bitmap that replaced the original background.
	 */
	public Bitmap getBitmap(){
		return backgroundBitmap;
	}
	/**
	 * Fits the bitmap to the view height, as onDraw does, so overlays placed before the next draw
	 * line up with the drawn frame. Example: 500x1000 in 1080x1920 gives width 960 and left 60.
	 * Before layout both sizes are 0 and clipRect is empty. Always returns 0.
	 */
	public int setBackgroundBitmap(Bitmap bitmap){
	    backgroundBitmap = bitmap;
	    invalidate();
	    if (bitmap != null) {
	        float bitmapRatio = (bitmap.getWidth() * 1.0f) / bitmap.getHeight();
	        float width = getWidth() / bitmapRatio;
	        float w = getWidth();
	        float h = width;

	        imageBounds.top = (getHeight()-width) / 2;
	        imageBounds.bottom = (getHeight()-width) / 2;
	        {
	            width = getHeight() * bitmapRatio;
	            w = width;
	            h = getHeight();
	            imageBounds.left = (getWidth()-width) / 2;
	            imageBounds.right = (getWidth()-width) / 2;
	            imageBounds.top = 0;
	            imageBounds.bottom = 0;
	        }

	        clipRect = new Rect((int)imageBounds.left, (int)imageBounds.top, (int)(imageBounds.left + w), (int)(imageBounds.top + h));
	    }
	    return 0;
	}

	private Bitmap backgroundBitmap;

	/**
	 * group comes back in every onButtonClick. The bitmap is used only when onDraw first builds
	 * the buttons, so a later call does not restyle existing buttons.
	 */
	public void setButtonImage(int group, Bitmap bitmap, Point screenSize) {
		this.buttonGroup = group;
		this.buttonBitmap = bitmap;
		this.screenSize = screenSize;
	}

	/**
	 * Returns the live list, so changes the caller makes show on the next redraw.
	 */
	public ArrayList<Object> getImages(){
		return images;
	}
	/**
	 * Photos (EditableSticker) plus text and bitmap stickers, drawn and hit-tested by list order;
	 * the end of the list is the top.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	/**
	 * Frame spot stickers, one per spot, matched by index to buttons.
	 */
	private ArrayList<Object> overlays = new ArrayList<Object>();
	private DragHelper touchHandler = new DragHelper(this);
	private DragHelper.TouchEvent touchState = new DragHelper.TouchEvent();
	private boolean showTouchGuide = true;
	/**
	 * Bits 1 and 2 set the flags that provideItemInfo passes to DragHelper.
	 */
	private int alignFlags = 1;
	private Paint guidePaint = new Paint();
	/**
	 * After a fit, left holds the horizontal margin of the background and top is 0; clipRect holds
	 * the full rectangle.
	 */
	public RectF imageBounds = new RectF();
	/**
	 * Built once in onDraw; index i here is the 0-based index that hideButton and showButton take.
	 */
	public ArrayList<ButtonItem> buttons = new ArrayList<ButtonItem>();
	private boolean buttonsCreated = false;
	/**
	 * Null until a background is set; addFrameStickers and the button maths need it.
	 */
	public Rect clipRect = null;

	public void addImage(Object item) {
		images.add(item);
	}
	public void addOverlay(Object item) {
		overlays.add(item);
	}
	/**
	 * Invalidates, unlike addImage and addOverlay, which leave the redraw to the caller.
	 */
	public void removeImage(Object item){
		images.remove(item);
		invalidate();
	}
	/**
	 * The index is 0-based and must be below buttons.size(), so call this after the first draw
	 * with a background.
	 */
	public void hideButton(int which) {
		buttons.get(which).hidden = true;
	}
	public void showButton(int which) {
		buttons.get(which).hidden = false;
	}

	private OnTapListener tapListener;
	private OnButtonClickListener buttonClickListener;
	private int buttonGroup;
	/**
	 * Switches onTouchEvent between brush drawing and button and drag handling.
	 */
	private boolean freeHandMode;
	// brush properties
	private int drawColor = 0xffffffff;
	/**
	 * Used for new brushes and for brushPaint; setDrawingObject overwrites it from the brush
	 * handed in.
	 */
	private int brushSize = 10;
	private g currentBrush;
	private int brushStyle;
	private int brushColor;
	private float brushAlpha;
	private Bitmap buttonBitmap;
	private Point screenSize;
	private int brushDensity;
	/**
	 * Finished strokes, drawn on every frame until flatten paints them into the background and
	 * clears the list.
	 */
	public List<g> strokes = new ArrayList<g>();
	/**
	 * Once flatten sets it, overlays stop being drawn, hit-tested or aligned to buttons.
	 */
	private boolean baked;
	public boolean hideButtons = false;
	Context context;

	public static interface OnTapListener {
		public void onTap(Object item, TouchEvent event);
	}
	public static interface OnButtonClickListener {
		public void onButtonClick(int group, int position);
	}
	/**
	 * Taps on overlays are dropped; any other tap goes to the listener from setOnTapListener,
	 * which must have been set.
	 */
	@Override
	public void onItemTapped(Object item, TouchEvent event) {
		if (!overlays.contains(item)) tapListener.onTap(item, event);
	}

	public void setFreHandDrawMode(boolean on) {
		freeHandMode = on;
	}

	/**
	 * The other two constructors chain into this one, which builds the paints and lists.
	 */
	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		// Set up the paint with which we will be drawing.
		brushPaint = new Paint();
		brushPaint.setStrokeWidth(brushSize);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);

		brushPaint.setColor(drawColor);
		eraserPaint = new Paint();
		// DST_OUT clears destination pixels wherever the source draws, so an overlay drawn with
		// this paint cuts a hole in the frame layer.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		strokePath = new Path();

		history = new ArrayList<Object>();
		pending = new ArrayList<Object>();
	}

	public Paint brushPaint;
	private Paint eraserPaint;

	public Path strokePath;
	public ArrayList<Object> history;
	private ArrayList<Object> pending;

	public DrawView(Context context){
		this(context, null);
		this.context = context;
	}

	public DrawView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * Affects the next brush made on ACTION_DOWN, not the one in progress.
	 */
	public void setBrushSize(int size) {
		brushSize = size;
		brushPaint.setStrokeWidth(brushSize);
		invalidate();
	}
	public void setDrawColor(int color) {
		drawColor = color;
		brushPaint.setColor(drawColor);
		invalidate();
	}

	/**
	 * With the field null, onDraw skips the background and leaves clipRect as it was.
	 */
	public void recycleBackground() {
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		System.gc();
	}
	/**
	 * When overlays already exist, only their bitmap is swapped and their positions are kept;
	 * otherwise one eraser overlay is made per spot. clipRect must be set first.
	 */
	public void addFrameStickers(Bitmap bitmap, FrameItem item){
		if (overlays != null && overlays.size() > 0)
			replaceOverlayBitmap(bitmap);
		else {
			for(int j = 0; j < item.getSpots().size(); j++)
			{
				EditableSticker overlay = new EditableSticker(bitmap, getResources());
				overlay.setMovable(false);
				overlay.setPaint(eraserPaint);
				addOverlay(overlay);
				float widthRatio = clipRect.width()/(item.getWidth() * ImageUtils.scale);
				int clipLeft = clipRect.left, clipTop = clipRect.top;
				Matrix m1 = new Matrix();
				m1.setScale(widthRatio, widthRatio);
				// Spot centre ± half the bitmap size, in frame-bitmap pixels. Example: bitmap width 720,
				// clip width 1080 (factor 1.5), centre (200,300) and a 100x100 bitmap:
				// (150,250,250,350) maps to (225,375,375,525) before the offset.
				RectF rect = new RectF((item.getSpots().get(j).getCenterX() - (bitmap.getWidth()/2)),
						(item.getSpots().get(j).getCenterY() - (bitmap.getHeight()/2)),
						(item.getSpots().get(j).getCenterX() + (bitmap.getWidth()/2)),
						(item.getSpots().get(j).getCenterY() + (bitmap.getHeight()/2))
				);

				m1.mapRect(rect);
				rect.offset(clipLeft, clipTop);
				// Must follow addOverlay, since applyOverlay places the last overlay.
				applyOverlay(getContext(), rect);
			}
			invalidate();
			// Moves any existing buttons onto the new overlays.
			alignButtons();
		}
	}
	/**
	 * Every overlay is cast to EditableSticker, which holds for the ones addFrameStickers adds.
	 */
	public void replaceOverlayBitmap(Bitmap bitmap) {
		if (overlays != null && overlays.size() > 0) {
			for(int i = 0; i < overlays.size(); i++)
				((EditableSticker)overlays.get(i)).setBitmap(bitmap);
		}
		invalidate();
	}

	private RectF rotatedBounds;
	/**
	 * Returns the axis-aligned box of an overlay after rotation. Rotation is multiplied by 360 to
	 * get degrees, so 0.25 gives 90. An index out of range returns the box from the previous call,
	 * or null if none was made.
	 */
	public RectF getItemBounds(int index){
		//Return the rotated boundaries of an overlay item
		if(overlays != null && overlays.size() > index) {
			EditableSticker item = (EditableSticker)overlays.get(index);
			float rotation = item.getRotation();
			RectF rect = new RectF(item.getRectLeft(), item.getRectTop(), item.getRectRight(), item.getRectBottom());
			Matrix m1 = new Matrix();
			m1.setRotate(rotation * 360, rect.centerX(), rect.centerY());
			m1.mapRect(rect);
			rotatedBounds = rect;
		} else {
			return rotatedBounds;
		}
		return rotatedBounds;
	}

	/**
	 * Runs once. While flattening is set, onDraw leaves out buttons and text and bitmap stickers.
	 * baked is still false during draw(c), so overlays are painted into the new background.
	 * Afterwards baked stops them being drawn, hit-tested or synced again. The strokes are painted
	 * into it too, so they are cleared and not drawn again on top.
	 */
	public void flatten(){
		if(!baked){
			flattening = true;
            //render the view into a bitmap that becomes the new background
            Bitmap bmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmap);
			// draw runs onDraw with flattening set, so only the photos, the frame layer and the
			// strokes reach bmap.
			draw(c);
			// The old background is recycled only after it has been painted into bmap.
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) backgroundBitmap.recycle();
			backgroundBitmap = bmap;
			strokes.clear();
			baked = true;
			flattening = false;
		}
	}

	/**
	 * Moves button i so its centre matches overlay i. Extra buttons or extra overlays are left
	 * untouched.
	 */
	public void alignButtons() {
		if (!baked) {
			// Example: an overlay centre of (300,400) and a button centre of (280,390) give an
			// offset of (20,10).
			for (int i = 0, ii = overlays.size(); i < ii; i++) {
				if (buttons.size() > i) {
					buttons.get(i).bounds.offset(((EditableSticker) overlays.get(i)).getCenterX() - buttons.get(i).bounds.centerX(),
							((EditableSticker) overlays.get(i)).getCenterY() - buttons.get(i).bounds.centerY());
				}
			}
		}
	}

	/**
	 * Copies the given brush's settings so the next ACTION_DOWN builds the same style. The brush
	 * also becomes currentBrush and is drawn until the next down event replaces it. The object
	 * must be a g.
	 */
	public void setDrawingObject(Object brush) {
		currentBrush = (g) brush;
		brushColor = currentBrush.b();
		brushSize = currentBrush.a();
		brushAlpha = currentBrush.d();
		brushDensity = currentBrush.c();
		brushStyle = currentBrush.f();
	}
}
