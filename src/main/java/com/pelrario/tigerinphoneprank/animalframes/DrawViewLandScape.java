/*
 * Composites a photo collage and handles its touches: photos in images draw first, then a frame
 * bitmap fitted to the view, with eraser overlays punching its photo spots open, then slot
 * buttons, text and bitmap stickers, and freehand strokes. In freehand mode touches build strokes,
 * and otherwise they go to slot buttons or to DragHelper, which calls back
 * getDraggableObjectAtPoint, moveDraggableObject, provideItemInfo, transformItem and onItemTapped.
 * clipRect is shared state: setBackgroundBitmap and each onDraw with a background compute it, and
 * addFrameStickers and button creation read it. Buttons are created once during a draw and then
 * centered on the overlays by index, and flatten bakes the current picture into the background a
 * single time.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.b.b;
import com.km.drawonphotolib.b.c;
import com.km.drawonphotolib.b.d;
import com.km.drawonphotolib.b.e;
import com.km.drawonphotolib.b.f;
import com.km.drawonphotolib.b.g;
import com.km.drawonphotolib.b.h;
import com.km.drawonphotolib.b.i;
import com.km.drawonphotolib.b.j;
import com.km.drawonphotolib.b.k;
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
import com.pelrario.tigerinphoneprank.animalframes.utils.ButtonItem;
import com.pelrario.tigerinphoneprank.animalframes.utils.BitmapSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.DragHelper;
import com.pelrario.tigerinphoneprank.animalframes.utils.DragHelper.TouchEvent;
import com.pelrario.tigerinphoneprank.animalframes.utils.EditableSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.EditableSticker.ItemInfoSink;
import com.pelrario.tigerinphoneprank.animalframes.utils.TextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own DragListener, so the DragHelper built below hit-tests and transforms the items
 * held in this view's lists.
 */
public class DrawViewLandScape extends View implements DragHelper.DragListener {

	
	/**
	 * Every constructor stores it, and one brush style passes it to its constructor in
	 * onTouchEvent.
	 */
	Context context;
	
	/**
	 * Holds photos, text stickers and bitmap stickers together; list order is draw order within
	 * each kind, and hit tests walk it backwards.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	/**
	 * Eraser overlays, one per frame spot; index i is paired with buttons[i] in alignButtons.
	 */
	private ArrayList<Object> backgroundItems = new ArrayList<Object>();
	
	private DragHelper dragHelper = new DragHelper(this);
	private TouchEvent touchEvent = new TouchEvent();
	private boolean showTouchPoints = true;
	/**
	 * With the value 1, provideItemInfo passes true beside the averaged scale, false beside the
	 * separate X and Y scales, and true beside the rotation.
	 */
	private int dragFlags = 1;
	
	private Paint touchPointPaint = new Paint();
	/**
	 * setBackgroundBitmap writes the fitted image origin here; left equals right and top equals
	 * bottom.
	 */
	public RectF imageBounds = new RectF();
	/**
	 * Filled once in onDraw; the item at index i has position i + 1, which is what the click
	 * listener receives.
	 */
	public ArrayList<ButtonItem> buttons = new ArrayList<ButtonItem>();
	/**
	 * Guards the one-time button creation; nothing in this class sets it back to false.
	 */
	private boolean buttonsCreated=false;

	private OnTapListener tapListener;

	private OnButtonClickListener buttonClickListener;
	public Paint strokePaint;
	private Paint eraserPaint;
	public Path strokePath;
	public boolean hideButtons =false;
	/**
	 * Computed in onDraw as int division, so a 1200-pixel-wide clip of a 1000-pixel bitmap gives
	 * 1, and any clip narrower than the bitmap gives 0.
	 */
	private float clipOffset;
	private Bitmap backgroundBitmap;
	/**
	 * Limits drawing and gives the origin for frame coordinates; onDraw replaces it on every pass
	 * that has a background.
	 */
	public Rect clipRect=null;
	private Bitmap buttonBitmap;
	private Point screenSize;
	/**
	 * Passed back unchanged as the group argument of each button click.
	 */
	private int buttonGroup;
	private Bitmap texture;
	/**
	 * brushColor, brushStyle, brushAlpha, brushDensity and brushSize are copied in by
	 * setDrawingObject and read when each new stroke starts.
	 */
	private int brushColor;
	private int brushStyle;
	private float brushAlpha;
	/**
	 * Non-null only from a freehand ACTION_DOWN with a known style until the matching ACTION_UP.
	 */
	private g currentStroke;
	private int drawColor= android.graphics.Color.WHITE;
	private int brushDensity;
	private int brushSize=10;
	public ArrayList<Object> history;
	private ArrayList<Object> pending;
	/**
	 * Set by flatten. It hides the overlays from drawing, hit-testing and button
	 * alignment.
	 */
	private boolean baked=false;
	/**
	 * True only inside flatten's draw call.
	 */
	private boolean flattening;
	/**
	 * Last result of getItemBounds, returned again for an index out of range; it is null until a
	 * call succeeds.
	 */
	private RectF rotatedBounds;
	
	/**
	 * Finished freehand strokes, drawn on every pass and cleared by flatten.
	 */
	private List<g> strokes = new ArrayList<g>();
	/**
	 * Chooses between the drawing branch and the button and drag branch of onTouchEvent.
	 */
	private boolean freeHandMode;

	/**
	 * Delegates with defStyle 0, so all paint and list setup happens in the three-argument
	 * constructor.
	 */
	public DrawViewLandScape(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public DrawViewLandScape(Context context) {
		this(context, null);
		this.context = context;
	}

	public DrawViewLandScape(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// Starts as a round-capped white stroke of width 10, the initial brushSize and drawColor.
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(brushSize);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(drawColor);
		
		eraserPaint=new Paint();
		// DST_OUT keeps the destination only where the source is transparent, so an overlay drawn
		// with this paint clears pixels under its opaque parts.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		strokePath = new Path();
		history=new ArrayList<Object>();
		pending=new ArrayList<Object>();
	}

	/**
	 * The appended item becomes the target of applyImage and of applyBitmapSticker with useLast.
	 */
	public void addImage(Object object) {
		images.add(object);
	}
	
	public void addOverlay(Object object) {
		backgroundItems.add(object);
	}

	/**
	 * images must not be empty, since the last item is read. A null rect resets only an
	 * EditableSticker, and with a rect any last item that is not an EditableSticker is cast to
	 * TextSticker.
	 */
	public void applyImage(Context context, RectF rectF) {
		Resources resources = context.getResources();
		if (rectF == null) {
			if(images.get(images.size() - 1) instanceof EditableSticker)
				((EditableSticker) images.get(images.size() - 1)).resetBounds(resources);
		} else {
			if(images.get(images.size() - 1) instanceof EditableSticker)
				((EditableSticker) images.get(images.size() - 1)).updateBounds(resources, rectF, false);
			else
				((TextSticker)images.get(images.size() - 1)).updateBounds(resources, rectF);
			
		}
	}
	
	/**
	 * Works like applyImage on the last overlay, except that EditableSticker.updateBounds receives
	 * true as its third argument.
	 */
	public void applyOverlay(Context context, RectF rectF)
	{
		Resources resources = context.getResources();
		if (rectF == null) {
			// The same rules as applyImage apply, but on the last overlay.
			if(backgroundItems.get(backgroundItems.size() - 1) instanceof EditableSticker)
				((EditableSticker) backgroundItems.get(backgroundItems.size() - 1)).resetBounds(resources);
		} else {
			if(backgroundItems.get(backgroundItems.size() - 1) instanceof EditableSticker)
				((EditableSticker) backgroundItems.get(backgroundItems.size() - 1)).updateBounds(resources, rectF, true);
			else
				((TextSticker)backgroundItems.get(backgroundItems.size() - 1)).updateBounds(resources, rectF);
			
		}
	}

	/**
	 * With useLast, only a BitmapSticker in the last slot is loaded and anything else is ignored.
	 */
	public void applyBitmapSticker(Context context, boolean useLast,
			int[] position) {
		Resources resources = context.getResources();
		if (useLast) {
			if(images.get(images.size() - 1) instanceof BitmapSticker)
			{
				((BitmapSticker) images.get(images.size() - 1)).load(resources, position);
			}
		} else {
			// This finds the first marked item, or the last item if none is marked. It then places
			// the item just before it, or item 0 when the match is first, if that item is a bitmap
			// sticker. Only bitmap and text stickers can be marked.
			for (int i = 0; i < images.size(); i++) {
				// For images [bitmap A, text B marked, bitmap C], i = 1 matches and A at index 0
				// is loaded. When the match is at index 0, that item itself is the one loaded.
				if (images.get(i) instanceof BitmapSticker) {
					if(((BitmapSticker) images.get(i)).isMarked()
							|| images.size() == i + 1)
					{
						if (images.get(i == 0 ? i : i-1) instanceof BitmapSticker)
							((BitmapSticker) images.get(i == 0 ? i : i-1)).load(resources, position);
						break;
					}
				} else {
					if((images.get(i) instanceof TextSticker && ((TextSticker) images.get(i)).isMarked())
							|| images.size() == i + 1)
					{
						if (images.get(i == 0 ? i : i-1) instanceof BitmapSticker)
							((BitmapSticker) images.get(i == 0 ? i : i-1)).load(resources, position);
						break;
					}
				}
			}
		}
	}

	public interface OnTapListener {
		public void onTap(Object item, TouchEvent event);
	}
	
	public void setOnTapListener(OnTapListener listener) {
		this.tapListener = listener;
	}
	
	/**
	 * Later draws cover earlier ones: photos, then the frame layer, then buttons, then text and
	 * bitmap stickers, then strokes and touch points.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(clipRect!=null){
			// This save is meant to be balanced by the restore at the end of the method.
			canvas.save();
			canvas.clipRect(clipRect);
		}
		
		for (int i = 0, n = images.size(); i < n; i++)
		{
			// An exception from one photo is logged and the loop goes on to the next item.
			try{
			if (images.get(i) instanceof EditableSticker) {
				
				((EditableSticker) images.get(i)).draw(canvas);
			}
			}catch(Exception e)
			{
				Log.v("KM","Error drawing");
			}
		}
		
		// The frame and its spot overlays get a layer of their own, so the overlays' eraser cuts
		// the spots out of the frame only and the photos under it show through.
		int frameLayer = canvas.saveLayer(null, null);
		if(backgroundBitmap!=null){
			// The fit below works in height-over-width; newHeight is the fitted height
			// and newWidth the fitted width. For a 1000x500 bitmap in an 800x600 view, the first pass
			// gives height 400 and width 800. Since 400 < 600, it refits to height 600 and width
			// 1200.
			float aspectRatio=1f*backgroundBitmap.getHeight()/backgroundBitmap.getWidth();
			float newHeight=aspectRatio*getWidth();
			float newWidth=getWidth();
			if(newHeight<getHeight()){
				newHeight=getHeight();
				newWidth=((float)backgroundBitmap.getWidth()/(float)backgroundBitmap.getHeight())*newHeight;
			}
			
			// Continuing the 1000x500 bitmap in an 800x600 view, the fitted 1200x600 size gives a
			// centered rect of (-200, 0, 1000, 600).
			clipRect=new Rect((int)((getWidth()-newWidth)/2),(int)((getHeight()-newHeight)/2),(int)((getWidth()+newWidth)/2),(int)((getHeight()+newHeight)/2));
			if(clipRect!=null && backgroundBitmap!=null)
				clipOffset=clipRect.width()/backgroundBitmap.getWidth();
			// With that rect, clipOffset is 1200 / 1000 = 1 in int division, so left becomes -199
			// and top 1.
			clipRect.left+=clipOffset;
			clipRect.top+=clipOffset;
			canvas.clipRect(clipRect);
			// A null source rect stretches the whole bitmap over clipRect.
			canvas.drawBitmap(backgroundBitmap, null, clipRect,null);
			// Uses whatever bitmap setButtonImage stored; with hideButtons true no buttons are
			// made until a later pass with it false.
			if(!hideButtons&&!buttonsCreated){
				float slotPositions[][]=EditLandScapeScreen.getFramePoints();
				for(int i=0;i<slotPositions.length;i++){
					float x=slotPositions[i][0];
					float y=slotPositions[i][1];
					float refW=slotPositions[i][2];
					float refH=slotPositions[i][3];
					// Slot coordinates are divided by ImageUtils.scale and then scaled by r. With
					// refW 600, a clip width of 1200 and ImageUtils.scale 1, r is 2 and a slot x
					// of 150 lands 300 pixels right of clipRect.left.
					float r = clipRect.width() /refW;
					float scale=(float)clipRect.width()/backgroundBitmap.getWidth();
					ButtonItem item=new ButtonItem(buttonBitmap,clipRect.left+(x/ImageUtils.scale)*r, clipRect.top+(y/ImageUtils.scale)*r,scale);
					item.position=i+1;
					item.count=slotPositions.length;
					buttons.add(item);
				}

				buttonsCreated=true;
				// Buttons paired with an overlay are moved onto its center at once; only buttons
				// without one keep the slot position.
				alignButtons();
			}
		}
	
		// After flatten these items are already in the background bitmap and are no longer
		// drawn or hit-tested.
		if(!baked)
		for(int i=0,n=backgroundItems.size();i<n;i++)
		{
			 if (backgroundItems.get(i) instanceof TextSticker) {
				((TextSticker) backgroundItems.get(i)).draw(canvas);
			} else if (backgroundItems.get(i) instanceof EditableSticker) {
				((EditableSticker) backgroundItems.get(i)).draw(canvas);
			}
		}
		// Compositing the layer here applies the overlays' erasing to the frame only, not to the
		// photos drawn before it.
		canvas.restoreToCount(frameLayer);

		// Hidden buttons are skipped, and during flatten none are drawn.
		if (!hideButtons && !flattening) {
			for (int i = 0; i < buttons.size(); i++) {
				if (!buttons.get(i).hidden)
					buttons.get(i).draw(canvas);
			}
		}
		
		// While flattening, buttons and text and bitmap stickers are left out of the bitmap.
		// Strokes and touch points are still drawn.
		if(!flattening)
			for (int i = 0, n = images.size(); i < n; i++) 
			{
				if (images.get(i) instanceof TextSticker) {
					((TextSticker) images.get(i)).draw(canvas);
				} else if (images.get(i) instanceof BitmapSticker) {
					((BitmapSticker) images.get(i)).draw(canvas);
				}
			}
		// Draw finished strokes
		
		for (g stroke : strokes) {
			stroke.a(canvas);
		}

		// Draw current stroke
		if (currentStroke != null) currentStroke.a(canvas);
		
		if (showTouchPoints) drawTouchPoints(canvas);
		if(clipRect!=null)
		canvas.restore();
	}
	
	/**
	 * Draws at most two pointers; a radius of 0.5 becomes a circle of radius 0.5 × 20 × 2 = 20
	 * pixels.
	 */
	private void drawTouchPoints(Canvas canvas) {
		if (touchEvent.hasPoints()) {
			touchPointPaint.setColor(0xff00ff00);
			touchPointPaint.setStrokeWidth(1);
			touchPointPaint.setStyle(Paint.Style.STROKE);
			touchPointPaint.setAntiAlias(true);
			float[] pointXs = touchEvent.getPointXs();
			float[] pointYs = touchEvent.getPointYs();
			float[] pointRadii = touchEvent.getPointRadii();
			int n = Math.min(touchEvent.getPointerCount(), 2);
			for (int i = 0; i < n; i++) {
				canvas.drawCircle(pointXs[i], pointYs[i],
						pointRadii[i] * 20.0F * 2.0F, touchPointPaint);
			}

			// With two pointers a thicker line joins them, which shows the pinch span.
			if (n == 2) {
				touchPointPaint.setStrokeWidth(2);
				canvas.drawLine(pointXs[0], pointYs[0], pointXs[1], pointYs[1], touchPointPaint);
			}
		}
	}
	
	/**
	 * Freehand mode consumes every event and repaints. Otherwise a down on a visible button is
	 * consumed, and the rest goes to DragHelper.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (freeHandMode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Styles are tested in this fixed order; a style matching no constant leaves
				// currentStroke unchanged, so move and up do nothing when it was null. Each branch
				// passes brushColor, brushSize as a float and the event; some also pass
				// brushAlpha, brushDensity, a round cap or the view size.
				if (brushStyle == a.l) {
					currentStroke = new q();

					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.m) {
					currentStroke = new n();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.n) {
					currentStroke = new s();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.o) {
					currentStroke = new k();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.p) {
					currentStroke = new p(getWidth(), getHeight());
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.q) {
					currentStroke = new j(getWidth(), getHeight());
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.r) {
					currentStroke = new h();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.b(brushAlpha);
					currentStroke.a(event);
				} else if (brushStyle == a.a) {
					currentStroke = new com.km.drawonphotolib.b.a();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.b_3) {
					currentStroke = new b();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.c_3) {
					currentStroke = new c();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.d) {
					currentStroke = new d();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.e) {
					currentStroke = new e();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.i) {
					currentStroke = new m();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.a(event);
				} else if (brushStyle == a.g) {
					currentStroke = new i();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.b(brushDensity);
					currentStroke.a(event);
				} else if (brushStyle == a.h) {
					currentStroke = new l();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.b(brushDensity);
					currentStroke.a(event);
				} else if (brushStyle == a.k) {
					currentStroke = new f();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.b(brushDensity);
					currentStroke.a(event);
				} else if (brushStyle == a.j) {
					currentStroke = new r();
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.b(brushDensity);
					currentStroke.a(event);
				} else if (brushStyle == a.f) {
					currentStroke = new o(context);
					currentStroke.a(brushColor);
					currentStroke.a((float) brushSize);
					currentStroke.b(brushDensity);
					currentStroke.a(Paint.Cap.ROUND);
					currentStroke.a(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentStroke != null) currentStroke.a(event);
				break;

			// The stroke joins strokes before it receives the up event, and clearing currentStroke
			// makes later moves no-ops until the next down.
			case MotionEvent.ACTION_UP:
				if (currentStroke != null) {
					strokes.add(currentStroke);
					currentStroke.a(event);
					currentStroke = null;
				}
				break;
			}
			invalidate();
			return true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float x = event.getX();
				float y = event.getY();
				// Buttons are checked in list order and the first visible one containing the point
				// wins; a click listener must already be set.
				for (int i = 0; i < buttons.size(); i++) {
					ButtonItem buttonItem = buttons.get(i);
					if (buttonItem != null && buttonItem.contains(x, y) && !buttonItem.hidden) {
						Log.e("View", "button 1 clicked");
						buttonClickListener.onButtonClick(buttonGroup,buttonItem.position);
						return true;
					}
				}
			}
			// DragHelper decides drags and taps and calls back the DragListener methods below.
			return dragHelper.onTouchEvent(event);
		}
	}

	public interface OnButtonClickListener {
		public void onButtonClick(int group, int position);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.buttonClickListener = listener;
	}



	/**
	 * Kinds have a fixed priority whatever their list order: text stickers, then bitmap stickers,
	 * then photos, then overlays. Within a kind the item drawn last is found first. Null means the
	 * touch hit nothing.
	 */
	@Override
	public Object getDraggableObjectAtPoint(TouchEvent touchEvent) {
		Log.e("test", "getDraggableObjectAtPoint");
		float x = touchEvent.getX();
		float y = touchEvent.getY();

		// Search front-to-back
		for (int i = images.size() - 1; i >= 0; i--) {
			Object object = images.get(i);
			if (object instanceof TextSticker) {
				Log.e("test", "getDraggableObjectAtPoint TextObject");
				if (((TextSticker) object).contains(x, y)) {
					return object;
				}
			}
		}
		// Search front-to-back
		for (int i = images.size() - 1; i >= 0; i--) {
			Object object = images.get(i);
			if (object instanceof BitmapSticker) {
				if (((BitmapSticker) object).contains(x, y)) {
					Log.e("test", "getDraggableObjectAtPoint Image");
					return object;
				}
			}
		}
		// Search front-to-back
		for (int i = images.size() - 1; i >= 0; i--) {
			Object object = images.get(i);
			if (object instanceof EditableSticker) {
				if (((EditableSticker) object).contains(x, y)) {
					Log.e("test", "getDraggableObjectAtPoint Image");
					return object;
				}
			}
		}
		
		// Search front-to-back
		if(!baked)
		for (int i = backgroundItems.size() - 1; i >= 0; i--) {
			Object object = backgroundItems.get(i);
			if (object instanceof EditableSticker) {
				if (((EditableSticker) object).contains(x, y)) {
					Log.e("test", "getDraggableObjectAtPoint Image");
					return object;
				}
			}
		}
		
		return null;
	}

	@Override
	public void moveDraggableObject(Object canvasObject, TouchEvent touchEvent) {
		// Keeps the latest touch so drawTouchPoints can show it.
		this.touchEvent.copyFrom(touchEvent);
		// Moving an item puts it at the end of images, so it draws last within its kind and is
		// found first. Overlays keep their order.
		if (canvasObject != null && !backgroundItems.contains(canvasObject)) {
			images.remove(canvasObject);
			images.add(canvasObject);
		}
		invalidate();
	}

	@Override
	public void provideItemInfo(Object selectedObj, ItemInfoSink infoSink) {
		if (selectedObj instanceof TextSticker) {
			TextSticker textObject = (TextSticker) selectedObj;
			infoSink.setItemInfo(textObject.getCenterX(), textObject.getCenterY(),
					(dragFlags & 2) == 0,
						(textObject.getScaleX() + textObject.getScaleY()) / 2,
					(dragFlags & 2) != 0, textObject.getScaleX(),
					textObject.getScaleY(),
					(dragFlags & 1) != 0, textObject.getRotation());
		}else if (selectedObj instanceof BitmapSticker) {
			BitmapSticker bitmapObject = (BitmapSticker) selectedObj;
			infoSink.setItemInfo(bitmapObject.getCenterX(), bitmapObject.getCenterY(),
					(dragFlags & 2) == 0,
						(bitmapObject.getScaleX() + bitmapObject.getScaleY()) / 2,
					(dragFlags & 2) != 0, bitmapObject.getScaleX(),
					bitmapObject.getScaleY(),
					(dragFlags & 1) != 0, bitmapObject.getRotation());
		} else {
			EditableSticker editableObject = (EditableSticker) selectedObj;
			infoSink.setItemInfo(editableObject.getCenterX(), editableObject.getCenterY(),
					(dragFlags & 2) == 0,
					(editableObject.getScaleX() + editableObject.getScaleY()) / 2,
					(dragFlags & 2) != 0, editableObject.getScaleX(),
					editableObject.getScaleY(),
					(dragFlags & 1) != 0, editableObject.getRotation());
		}
		
	}

	/**
	 * Returns the sticker's own result, and the view repaints only when that result is true.
	 */
	@Override
	public boolean transformItem(Object canvasObject, ItemInfoSink infoHolder,
			TouchEvent touchEvent) {
		this.touchEvent.copyFrom(touchEvent);
		boolean result;
		// EditableSticker is tested first, so any object matching it never reaches the later
		// branches.
		if (canvasObject instanceof EditableSticker) {
			result = ((EditableSticker) canvasObject).applyTransform(infoHolder);
			// Only editable stickers realign the buttons, because buttons follow the
			// overlays.
			alignButtons();
		}else if(canvasObject instanceof BitmapSticker){
			result = ((BitmapSticker) canvasObject).applyTransform(infoHolder);
		} else {
			result = ((TextSticker) canvasObject).applyTransform(infoHolder);
		}
		if (result) {
			invalidate();
		}
		return result;
	}


	public Bitmap getBitmap() {
		return backgroundBitmap;
	}

	/**
	 * Fits the bitmap to cover the view and always returns 0. A 1000x500 bitmap in an 800x600 view
	 * gives aspect 2 and height 400, which is below 600, so the width becomes 1200, left -200, top
	 * 0, and clipRect (-200, 0, 1000, 600). Before layout the view size is zero and so is the
	 * rect.
	 */
	public int setBackgroundBitmap(Bitmap bitmap) {
		this.backgroundBitmap = bitmap;
		invalidate();
		if(bitmap!=null){
		float aspectRatio=1f*bitmap.getWidth()/bitmap.getHeight();
		float newHeight=this.getWidth()/aspectRatio;
		float newWidth=this.getWidth();
		// Only left and top are read. The clip rect adds newWidth and newHeight to them.
		imageBounds.top=(this.getHeight()-newHeight)/2;
		imageBounds.bottom=(this.getHeight()-newHeight)/2;
		imageBounds.left=0;
		imageBounds.right=0;
		
		if(newHeight<getHeight()){
			newHeight=getHeight();
			newWidth=this.getHeight()*aspectRatio;
			imageBounds.left=(this.getWidth()-newWidth)/2;
			imageBounds.right=(this.getWidth()-newWidth)/2;
			imageBounds.top=0;
			imageBounds.bottom=0;
			Log.e("View",getHeight()+" height : newHeight" +newHeight);
		}
		clipRect=new Rect((int)imageBounds.left,(int)imageBounds.top,(int)(imageBounds.left+newWidth),(int)(imageBounds.top+newHeight));
		}
		return 0;
	}
	
	/**
	 * Buttons read this bitmap only when onDraw first creates them, so a later call changes
	 * neither their image nor their count.
	 */
	public void setButtonImage(int group,Bitmap bitmap, Point screenSize){
		this.buttonGroup=group;
		this.buttonBitmap = bitmap;
		this.screenSize = screenSize;
		invalidate();
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter what is drawn and hit-tested.
	 */
	public ArrayList<Object> getImages() {
		return images;
	}

	@Override
	public void onItemTapped(Object canvasObject, TouchEvent touchEvent) {
		if (!backgroundItems.contains(canvasObject)) {
			// A tap listener must be set. Taps on overlays are ignored.
			tapListener.onTap(canvasObject, touchEvent);
		}
	}

	/**
	 * Removing an object not in the list changes nothing except a repaint.
	 */
	public void removeImage(Object object) {
		images.remove(object);
		invalidate();
	}

	/**
	 * index is the list index, one less than the position sent to the listener. Buttons exist only
	 * after a draw with a background, and nothing repaints until the next invalidate.
	 */
	public void hideButton(int index) {
		buttons.get(index).hidden = true;
	}

	public void showButton(int index) {
		buttons.get(index).hidden = false;
	}

	/**
	 * Strokes already finished stay in strokes when the mode is turned off.
	 */
	public void setFreHandDrawMode(boolean on) {
		this.freeHandMode = on;
	}

	/**
	 * Also changes the size given to every stroke started later.
	 */
	public void setBrushSize(int size) {
		this.brushSize = size;
		strokePaint.setStrokeWidth(brushSize);
		invalidate();
	}

	public void setDrawColor(int color) {
		this.drawColor = color;
		strokePaint.setColor(drawColor);
		invalidate();
	}

	/**
	 * Afterwards onDraw skips the frame and button creation, and getBitmap returns null.
	 */
	public void recycleBackground(){
		if(backgroundBitmap!=null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		System.gc();
	}
	
	public void setTexture(Bitmap bitmap) {
		this.texture = bitmap;
		
	}

	/**
	 * clipRect must already be set by setBackgroundBitmap or a draw, since its width and origin
	 * are read. Each spot gets its own fixed overlay sharing the one bitmap, drawn with the eraser
	 * paint.
	 */
	public void addFrameStickers(Bitmap bitmap, FrameItem currentFrame) {
		// Once overlays exist, a later call only swaps their bitmap and leaves their
		// positions unchanged.
		if(backgroundItems!=null && backgroundItems.size()>0){
			replaceOverlayBitmap(bitmap);
		}else{
			for(int i= 0;i< currentFrame.getSpots().size();i++){
				EditableSticker sticker=new EditableSticker(bitmap, getResources());
				sticker.setMovable(false);
				sticker.setPaint(eraserPaint);
				addOverlay(sticker);
				// Frame-bitmap coordinates are scaled to the clip rect and then shifted by its origin.
				// Take a clip width of 1200 at left -200 and a frame width of 600, so ratio = 2. A
				// spot at (150, 100) with an 80x60 bitmap gives (110, 70, 190, 130). Scaling makes
				// that (220, 140, 380, 260), and the shift gives (20, 140, 180, 260).
				float ratio=(float)clipRect.width()/(currentFrame.getWidth()*ImageUtils.scale);
				int offsetX = clipRect.left;
				int offsetY = clipRect.top;

				Matrix matrix=new Matrix();
				matrix.setScale(ratio, ratio);

				// The rect is the bitmap's size centered on the spot, in frame-bitmap coordinates
				// before scaling.
				RectF rect=new RectF(currentFrame.getSpots().get(i).getCenterX()-(bitmap.getWidth()/2), currentFrame.getSpots().get(i).getCenterY()-(bitmap.getHeight()/2), currentFrame.getSpots().get(i).getCenterX()+(bitmap.getWidth()/2), currentFrame.getSpots().get(i).getCenterY()+(bitmap.getHeight()/2));
				matrix.mapRect(rect);
				rect.offset(offsetX, offsetY);
				// applyOverlay acts on the last item, so it must follow the addOverlay
				// call above.
				applyOverlay(getContext(), rect);
			}
			
			
			invalidate();
			// Moves each existing button onto its newly placed overlay.
			alignButtons();
		}
		
		
	}
	
	/**
	 * Every overlay must be an EditableSticker; with none, only a repaint happens.
	 */
	public void replaceOverlayBitmap(Bitmap bitmap){
		if(backgroundItems!=null && backgroundItems.size()>0){
			for(int i=0;i<backgroundItems.size();i++){
				((EditableSticker)backgroundItems.get(i)).setBitmap(bitmap);
			}
		}
		invalidate();
	}

	
	/**
	 * The stored rotation is multiplied by 360 and used as degrees; 0.25 gives 90, turning a
	 * 100x40 rect into 40x100 about the same center. mapRect returns axis-aligned bounds, so at 45
	 * degrees the same rect becomes about 99x99.
	 */
	public RectF getItemBounds(int index){
		if(backgroundItems==null || backgroundItems.size()<=index)
			return rotatedBounds;

		EditableSticker sticker=(EditableSticker)backgroundItems.get(index);
		float rotation=sticker.getRotation();
		RectF bounds=new RectF(sticker.getRectLeft(),sticker.getRectTop(),sticker.getRectRight(),sticker.getRectBottom());
		Matrix matrix=new Matrix();
		matrix.setRotate(rotation*360, bounds.centerX(), bounds.centerY());
		matrix.mapRect(bounds);
		rotatedBounds=bounds;
		return rotatedBounds;
	}

	public void flatten() {
		// Runs at most once, because it sets baked itself.
		if(baked)
			return;

		flattening=true;
		// Renders the whole view at its current size. The result replaces the background and the
		// old bitmap is recycled. The strokes are in it now, so they are cleared.
		Bitmap copy=Bitmap.createBitmap(getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
		// baked is still false during this draw, so the overlays are cut into the copy; only the
		// flattening flag drops buttons and stickers.
		draw(new Canvas(copy));
		if(backgroundBitmap!=null && !backgroundBitmap.isRecycled())
		backgroundBitmap.recycle();
		// The copy has the view's aspect ratio, so later passes fit it to the whole view.
		backgroundBitmap=copy;
		strokes.clear();
		baked=true;
		flattening=false;
	}

	// Centers each slot button on the matching overlay
	public void alignButtons(){
		int index;

		// After a flatten the overlays are no longer in play, so the buttons stay where
		// they are.
		if(baked)
			return;

		for(int i=0,n=backgroundItems.size();i<n;i++)
		{
			index=i;
			// Buttons and overlays are paired by position. Items without a matching button
			// are skipped.
			if(buttons.size()>index)
				buttons.get(index).bounds.offset(((EditableSticker)backgroundItems.get(i)).getCenterX()-buttons.get(index).bounds.centerX(), ((EditableSticker)backgroundItems.get(i)).getCenterY() - buttons.get(index).bounds.centerY());
		}

	}

	// Copies the brush settings of the given stroke; the stroke itself is not kept
	public void setDrawingObject(Object brush) {
		// The argument must be of the type of currentStroke or the cast throws. The size read here
		// does not update strokePaint, unlike setBrushSize.
		currentStroke= (g)brush;
		brushColor=currentStroke.b();
		brushSize=currentStroke.a();
		brushAlpha=currentStroke.d();
		brushDensity=currentStroke.c();
		brushStyle=currentStroke.f();
		currentStroke=null;
	}
}
