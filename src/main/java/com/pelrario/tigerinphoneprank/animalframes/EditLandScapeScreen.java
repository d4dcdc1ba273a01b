/*
 * Lets the user fill the spots of a photo frame with pictures, add stickers, text art and freehand
 * drawing on a DrawViewLandScape, and save the result as a JPEG. setUpDrawView or onBitmapLoaded
 * loads the frame background into frameBitmap, then starts FrameCreatorTask. That task rebuilds
 * the static currentFrame and renders a spot overlay in the shape in selectedShape, which is laid
 * onto the view. A spot tap comes back through onButtonClick, which records selectedSpot and opens
 * the gallery; the gallery result feeds placeImageInFrame. Other results are dispatched by request
 * code in onActivityResult. Saving captures the view, crops the transparent border on a background
 * task and writes the image to the media store.
 */
package com.pelrario.tigerinphoneprank.animalframes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdHelper;
import com.km.drawonphotolib.DrawPopup;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.drawing.DrawingAttributes;
import com.km.drawonphotolib.settings.DrawSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.animalframes.FrameCallbacks.BitmapLoadListener;
import com.pelrario.tigerinphoneprank.animalframes.framedata.BitmapLoadTask;
import com.pelrario.tigerinphoneprank.animalframes.framedata.FrameFactory;
import com.pelrario.tigerinphoneprank.animalframes.framedata.FrameItem;
import com.pelrario.tigerinphoneprank.animalframes.framedata.ImageUtils;
import com.pelrario.tigerinphoneprank.animalframes.utils.AppPreferences;
import com.pelrario.tigerinphoneprank.animalframes.utils.BitmapLoader;
import com.pelrario.tigerinphoneprank.animalframes.utils.BitmapSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.ColorPreferences;
import com.pelrario.tigerinphoneprank.animalframes.utils.CustomProvider;
import com.pelrario.tigerinphoneprank.animalframes.utils.DragHelper;
import com.pelrario.tigerinphoneprank.animalframes.utils.EditableSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.TextSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The activity listens to its own buttons, the brush-style picker, spot-button and tap events from
 * the draw view, and the frame bitmap load, so each of those callbacks lands in one of the methods
 * below.
 */
public class EditLandScapeScreen extends Activity implements View.OnClickListener,BrushStyleListener,
        DrawViewLandScape.OnButtonClickListener, DrawViewLandScape.OnTapListener, BitmapLoadListener {

    private int defaultFrameIndex = -1;
    /**
     * Index into the frame list chosen by isCollage, read from the "frameindex" extra; -1 means no
     * preset frame, so a single frame is built from the loaded image's size instead.
     */
    private int frameIndex = 0;
    /**
     * Group number passed to setButtonImage; it is 0 throughout this file.
     */
    private int buttonGroup = 0;
    /**
     * Static so that the static getFramePoints can read it. It is reassigned on the UI
     * thread and inside FrameCreatorTask's background step, and it outlives this activity.
     */
    public static FrameItem currentFrame;
    private View popupView;
    private DrawViewLandScape drawView;
    private Point screenSize;
    private TextView saveButton;
    /**
     * Read from the "isCollage" extra; picks frame list 2 instead of list 1 and is passed on to
     * the gallery and to buildSingleFrame.
     */
    private boolean isCollage;
    /**
     * Paths returned under request code 0; CollageLoadTask reads them on its background thread.
     */
    private ArrayList<String> collageImagePaths;
    private ProgressDialog collageDialog = null;
    private TextView addTextButton;
    private TextView drawOnImageButton;
    private ProgressDialog savingDialog;
    private String license;
    /**
     * Declared final with a constant value, so it can serve as a case label in onActivityResult.
     */
    private final int textArtRequestCode = 1100;
    private int textArtIndex;
    public DrawPopup drawPopup;
    private RelativeLayout colorContainer;
    private TextView addStickersButton;
    /**
     * Drawable id of the spot shape used when rendering the overlay; starts as the circle, and the
     * four shape handlers change it.
     */
    private int selectedShape;
    private View shapeSelectionLayout;
    private TextView shapeSelectionButton;
    /**
     * 1-based spot number set by onButtonClick and read by placeImageInFrame.
     */
    private int selectedSpot;
    private DrawingAttributes drawingAttributes;
    /**
     * These brush values are copied from the picked brush style into drawSettings, which the next
     * DrawPopup receives.
     */
    private int brushSize;
    private int brushOpacity;
    private int brushHardness;
    private int brushFlow;
    private int brushSpacing;
    private DrawSettings drawSettings;

    /**
     * Builds the saving dialog and the sticker and shape-selection controls, reads the intent
     * extras, then calls setUpDrawView, which starts the frame load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_edit_land_screen);
        savingDialog = new ProgressDialog(this);
        addStickersButton = (TextView)findViewById(R.id.tv_addStickers);
        selectedShape = R.drawable.circle;
        savingDialog.setMessage(getString(R.string.text_saving_image));
        savingDialog.setCancelable(false);
        shapeSelectionLayout = findViewById(R.id.layoutShapeselection);
        shapeSelectionButton = (TextView)findViewById(R.id.txtView_shapeSelection);
        // Reacts to touch events rather than clicks; returning false lets the view handle the
        // event too. Stickers come back under request code 1001.
        addStickersButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                drawView.setFreHandDrawMode(false);
                Intent i = new Intent(EditLandScapeScreen.this, StickerCategoryActivity.class);
                i.putExtra("back_button", R.drawable.ic_arrow_back_black_24dp);
                i.putExtra("done_button", R.drawable.btn_done_selected);
                EditLandScapeScreen.this.startActivityForResult(i, 1001);
                return false;
            }
        });

        // Each tap leaves freehand mode and flips the shape chooser between shown and gone.
        shapeSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.setFreHandDrawMode(false);
                if(shapeSelectionLayout.isShown()){
                    shapeSelectionLayout.setVisibility(View.GONE);
                }
                else{
                    shapeSelectionLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // isCollage and imageUrl must be read before setUpDrawView, which uses them to pick the
        // frame list and the load source.
        Intent in = getIntent();
        isCollage = in.getBooleanExtra("isCollage", false);
        license = in.getStringExtra("license");
        imageUrl = in.getStringExtra("url");
        setUpDrawView();
        if(AdHelper.isAdAvailable(this.getApplication())){
            AdHelper.showAd();
        }

    }

    /**
     * Shows an ad when one is available, then finishes through the default back handling.
     */
    @Override
    public void onBackPressed() {

        if(AdHelper.isAdAvailable(this.getApplication())){
            AdHelper.showAd();
        }
        super.onBackPressed();
    }

    String imageUrl = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Display.getSize fills the point; if that method is absent at run time, the width and height
     * getters are used instead.
     */
    @SuppressLint("NewApi")
    @Deprecated
    private static Point getScreenSize(Display display) {
        Point size = new Point();
        try {
            display.getSize(size);
        } catch(NoSuchMethodError e) {
            // The old deprecated way.
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    /**
     * Wires the draw view and buttons, then picks where the frame background comes from. A frame
     * path with the drawable scheme is decoded from resources; a frame already in the image
     * loader's disk cache is decoded from that file; otherwise BitmapLoadTask loads the picked
     * image url or the frame path and answers through onBitmapLoaded. In the first two cases
     * FrameCreatorTask is started directly.
     */
    private void setUpDrawView(){
        drawView = (DrawViewLandScape) findViewById(R.id.drawView);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenSize = getScreenSize(windowManager.getDefaultDisplay());

        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(this);
        // The brush size comes from preferences; onDestroy writes 0 back.
        drawView.setBrushSize(AppPreferences.getBrushSize(this));
        drawView.setDrawColor(Color.parseColor("#FFFFFF"));
        drawView.setOnButtonClickListener(this);
        addTextButton = (TextView) findViewById(R.id.tv_addtext);
        drawOnImageButton =(TextView) findViewById(R.id.tv_drawonimage);
        colorContainer = (RelativeLayout)findViewById(R.id.colorRelative);
        drawView.invalidate();
        saveButton = (TextView) findViewById(R.id.tv_save);

        addTextButton.setOnClickListener(this);
        drawOnImageButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);


        // A missing extra gives -1, which skips both frame lists below.
        frameIndex = getIntent().getIntExtra("frameindex", -1);
        if (this.frameBitmap == null) {
            if (frameIndex >= 0) {
                if (isCollage) {
                    // The collage flag picks frame list 2; otherwise list 1 is used.
                    currentFrame = FrameFactory.buildFrames(this, 2).get(frameIndex);
                } else {
                    currentFrame = FrameFactory.buildFrames(this, 1).get(frameIndex);
                }
            }

            // frameIndex is checked first, so currentFrame is only read here when it was just set
            // above.
            if (frameIndex >= 0 && currentFrame.getPath() != null && currentFrame.getPath().contains("drawable://")) {
                frameBitmap = ImageUtils.decodeScaled(this,
                        UriUtils.parseDrawableUri(currentFrame.getPath())
                );
                Bitmap bitmap = loadBitmapResource(R.drawable.btn_add_normal, false);
                FrameCreatorTask task = new FrameCreatorTask();
                // The spot overlay is built in the background. setButtonImage runs at once, without
                // waiting for the task.
                task.execute(frameIndex);
                drawView.setButtonImage(buttonGroup, bitmap, screenSize);
            } else {
                ImageLoader loader = ImageLoader.getInstance();
                // frameUris is indexed with the same frameIndex, so it must have an entry at that
                // index; the cache file must already exist on disk.
                if(frameIndex != -1 && loader.getDiskCache().get(FrameFactory.frameUris[frameIndex]).exists()){
                    File file = loader.getDiskCache().get(FrameFactory.frameUris[frameIndex]);
                    String filePathString = file.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 1 decodes the cached frame at full size.
                    options.inSampleSize = 1;
                    frameBitmap = BitmapFactory.decodeFile(filePathString,options);
                    Bitmap bitmap = loadBitmapResource(R.drawable.btn_add_normal, false);
                    FrameCreatorTask task = new FrameCreatorTask();
                    task.execute(frameIndex);
                    drawView.setButtonImage(buttonGroup, bitmap, screenSize);
                } else {
                   // A url from the intent takes precedence; it is a bare file path, so the file
                   // scheme is prefixed. Without it, the path comes from the static currentFrame,
                   // which this method sets only when frameIndex is 0 or more.
                   if(imageUrl!=null){
                       new BitmapLoadTask(EditLandScapeScreen.this, "file://" + imageUrl, this, false).execute();
                   } else {
                       new BitmapLoadTask(EditLandScapeScreen.this, currentFrame.getPath(), this, false).execute();
                   }
                }
            }
        }
    }

    /**
     * Request code 0 loads a collage from a path list, 1 places a gallery photo into the selected
     * spot, textArtRequestCode adds the rendered text image, and 1001 adds each returned sticker.
     * Only codes 1, textArtRequestCode and 1001 check the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // The path list under "list" is stored in the field before the task starts, since its
            // background step reads it from there.
            case 0: {
                collageImagePaths = (ArrayList<String>) data.getSerializableExtra("list");
                CollageLoadTask task = new CollageLoadTask();
                task.execute();
                break;
            }

            //handle gallery select images
            case 1: {
                // The picked photo arrives as a path under "path"; loading and placing it runs off
                // the UI thread behind a dialog that cannot be cancelled.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String selectedImagepath = data.getStringExtra("path");
                    if (selectedImagepath != null) {

                        // Any exception while reading the spot and the photo is reported as
                        // false, so the dialog is always dismissed and the failure toast shown.
                        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

                            ProgressDialog progressDialog;

                            @Override
                            protected Boolean doInBackground(String... params) {
                                try {
                                    return placeImageInFrame(params[0], currentFrame);
                                } catch (Exception e) {
                                    return false;
                                }
                            }

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(EditLandScapeScreen.this);
                                progressDialog.setMessage(getString(R.string.text_loading_picture_in_frame));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                onFrameLoaded(aBoolean);
                            }

                            // On success the shape chooser button is hidden, so the spot shape can
                            // no longer be changed once a photo is placed.
                            protected void onFrameLoaded(Boolean isLoaded) {
                                progressDialog.dismiss();
                                drawView.invalidate();
                                if (!isLoaded) {
                                    Toast.makeText(EditLandScapeScreen.this,
                                            getString(R.string.image_cannot_loaded),
                                            Toast.LENGTH_LONG
                                    ).show();
                                } else {
                                    shapeSelectionButton.setVisibility(View.GONE);
                                }
                            }
                        };
                        task.execute(selectedImagepath);

                    }

                }
                break;

            }
            // The text art screen returns a path to a rendered image, which is added as an
            // ordinary bitmap sticker.
            case textArtRequestCode: {
                if (resultCode == RESULT_OK && data != null) {
                    String textArtImagePath = data.getStringExtra("textimgurl");
                    if (textArtImagePath != null) {
                        addImageFromPath(textArtImagePath);
                    }
                }
                break;

            }

            //Add stickers from gallery or stickers
            case 1001:{
                // Stickers come back as a list of uris under "StickerpathList"; each is loaded
                // synchronously through the image loader, and one that fails to load is skipped.
                if (resultCode == RESULT_OK ) {
                    ArrayList<String> StickerImages = data.getStringArrayListExtra("StickerpathList");
                    if(StickerImages !=null){
                        for (int i = 0; i < StickerImages.size(); i++) {

                            Bitmap bmpSticker = ImageLoader.getInstance().loadImageSync(StickerImages.get(i));
                            if (bmpSticker != null) {
                                BitmapSticker sticker = new BitmapSticker(bmpSticker, getResources());
                                drawView.addImage(sticker);
                                // Places the sticker centred across and a third of the way down.
                                // For a 1080x720 view and a 300x150 sticker: cx = 540 - 150 = 390,
                                // cy = 240 - 50 = 190.
                                int cx = drawView.getWidth() / 2 - bmpSticker.getWidth() / 2;
                                int cy = drawView.getHeight() / 3 - bmpSticker.getHeight() / 3;
                                int[] location = {cx, cy};
                                drawView.applyBitmapSticker(this, true, location);
                            }
                        }
                        drawView.invalidate();
                    }
                }
                break;

            }
        }
    }

    /**
     * Decodes the file at full size and drops it on the view at the same place as the stickers in
     * request 1001; an undecodable file adds nothing.
     */
    private void addImageFromPath(String imagePath) {
        Bitmap bmpSticker = BitmapFactory.decodeFile(imagePath);
        if (bmpSticker != null) {
            BitmapSticker sticker = new BitmapSticker(bmpSticker, getResources());
            drawView.addImage(sticker);
            int cx = drawView.getWidth() / 2 - bmpSticker.getWidth() / 2;
            int cy = drawView.getHeight() / 3 - bmpSticker.getHeight() / 3;
            int[] location = {cx, cy};
            drawView.applyBitmapSticker(this, true, location);
            drawView.invalidate();
        }
    }

    /**
     * selectedSpot is a 1-based spot number set by onButtonClick, so it must lie between 1 and the number
     * of frame rects. Returns false only when the photo cannot be decoded.
     */
    private boolean placeImageInFrame(String path, FrameItem item) {

        // Frame rects are in frame pixels, so they are scaled by the view's clip width over the
        // frame width. With a clip width of 540 and a frame width of 1080 the scale is 0.5, and a
        // rect centred at (300, 200) sized 200x100 becomes (100, 75, 200, 125).
        float scale = ( 1.0f * drawView.clipRect.width()) / item.getWidth() ;

        // A selectedSpot outside 1 to the rect count throws here; under request code 1 that
        // exception becomes a false result.
        float cx = item.getRects().get(selectedSpot -1).centerX() * scale;
        float cy = item.getRects().get(selectedSpot - 1).centerY() * scale;
        float width = item.getRects().get(selectedSpot - 1).width() * scale;
        float height = item.getRects().get(selectedSpot - 1).height() * scale;
        float halfWidth = (width / 2.0f);
        float halfHeight = (height / 2.0f);
        RectF selectedRect = new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
        // The photo is decoded for at most half the screen size in each direction.
        Bitmap imageBitmap = BitmapLoader.decodeSampled(this, path, screenSize.x / 2, screenSize.y / 2);
        // selectedRect stays relative to the clip area for the sticker's spot rect; spotRect is
        // shifted by the clip origin into view coordinates for placing the image.
        RectF spotRect = new RectF(selectedRect);
        spotRect.offset(drawView.clipRect.left, drawView.clipRect.top);
        if (imageBitmap == null) {
            return false;
        } else {
            EditableSticker stickerImage = new EditableSticker(imageBitmap, getResources());
            stickerImage.setSpotRect(selectedRect);

            stickerImage.setPath(path);
            stickerImage.setZoomable(true);
            stickerImage.setDrawBorder(false);

            // The view is changed on the UI thread, which draws it.
            runOnUiThread(new Runnable() {
                // Runs after this method has already returned true to the background task, so the
                // placement happens after the task reports success.
                @Override
                public void run() {
                    // The replaced image's rect is read before hideButton, so the new photo can
                    // take that image's place and size.
                    int positionToReplace = selectedSpot - 1;
                    // Index selectedSpot - 1 addresses the view's item at the same position as the
                    // spot.
                    RectF sourceRect = drawView.getItemBounds(positionToReplace);
                    // An empty spot has no image rect yet; the spot rect is used instead
                    RectF destanationRect = sourceRect != null ? fitRectToAspect(imageBitmap, sourceRect) : null;
                    // The spot's add button is hidden and the remaining buttons realigned before
                    // the photo is added.
                    drawView.hideButton(positionToReplace);
                    drawView.alignButtons();
                    if (destanationRect == null) {
                        destanationRect = spotRect;
                    }
                    // The sticker is added first, and applyImage then places the view's image
                    // using the destination rect.
                    drawView.addImage(stickerImage);
                    drawView.applyImage(getBaseContext(), destanationRect);
                }
            });
            return true;
        }
    }

    /**
     * Keeps the rect's centre and one side and recomputes the other side from the bitmap's aspect
     * ratio. The rect passed in is changed in place and returned, so callers must not need its old
     * value.
     */
    private RectF fitRectToAspect(Bitmap imageBitmap, RectF selectedRect) {
        float ratio, rectHalfWidth, rectCenterX, rectHalfHeight, rectCenterY;
        // Landscape bitmap: the height is kept. A 400x200 bitmap gives ratio 2, so a rect 100 wide
        // and 80 high centred at (50, 40) becomes 160x80 around the same centre; the result can be
        // wider than the rect passed in.
        if (imageBitmap.getWidth() > imageBitmap.getHeight()) {
            ratio = ((float) imageBitmap.getWidth() / imageBitmap.getHeight());
            rectHalfHeight = (selectedRect.height()) / 2.0f;
            rectCenterX = selectedRect.centerX();
            rectHalfWidth = ratio * rectHalfHeight;
            rectCenterY = selectedRect.centerY();
            selectedRect.set(
                    rectCenterX - rectHalfWidth,
                    rectCenterY - rectHalfHeight,
                    rectCenterX + rectHalfWidth,
                    rectCenterY + rectHalfHeight
            );
        } else {
            // Portrait or square bitmap: the width is kept. A 200x400 bitmap gives ratio 2, so a
            // rect 100 wide becomes 100x200; a square keeps its width and height equal.
            ratio = ((float) imageBitmap.getHeight() / imageBitmap.getWidth());
            rectHalfWidth = selectedRect.width() / 2.0f;
            rectCenterX = selectedRect.centerX();
            rectHalfHeight = ratio * rectHalfWidth;
            rectCenterY = selectedRect.centerY();
            selectedRect.set(
                    rectCenterX - rectHalfWidth,
                    rectCenterY - rectHalfHeight,
                    rectCenterX + rectHalfWidth,
                    rectCenterY + rectHalfHeight
            );
        }
        return selectedRect;
    }

    /**
     * Converts a rect in the view bitmap's coordinates to screen coordinates, treating the image
     * as inset by imageBounds.left and imageBounds.top on both sides of the canvas.
     */
    public RectF mapRectToCanvas(Point canvasSize, RectF canvasRect) {
        RectF destanationRect = new RectF();
        Bitmap bitmap = drawView.getBitmap();
        float viewWidth = canvasSize.x ;
        float viewHeight = canvasSize.y;
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        // Twice the top and left insets are taken off, so equal margins on both sides are assumed.
        int availableHeight = (int) (viewHeight - (drawView.imageBounds.top * 2));
        int availableWidth = (int) (viewWidth - (drawView.imageBounds.left * 2));
        // Scale from bitmap coordinates to the space the bitmap occupies on screen
        float yratio = (1.0f * availableHeight) / bitmapHeight;
        float xratio = (1.0f * availableWidth) / bitmapWidth;

        float canvasLeft =  canvasRect.left;
        float canvasRight = canvasRect.right;
        float canvasTop = canvasRect.top;
        float canvasBottom = canvasRect.bottom;

        // For a 1080x720 canvas with imageBounds.left 90 and top 0 and a 1800x1200 bitmap: xratio
        // = 900 / 1800 = 0.5 and yratio = 720 / 1200 = 0.6, so a left of 200 maps to 90 + 100 =
        // 190 and a top of 100 maps to 0 + 60 = 60.
        float actualLeft = drawView.imageBounds.left + (canvasLeft * xratio);
        float actualRight = drawView.imageBounds.right + (canvasRight * xratio);
        float actualTop = drawView.imageBounds.top + (canvasTop * yratio);
        float actualBottom = drawView.imageBounds.bottom + (canvasBottom * yratio);
        destanationRect.set(
                actualLeft,
                actualTop,
                actualRight,
                actualBottom
        );

        return destanationRect;
    }

    /**
     * Called by the brush picker; a non-null style goes to the view and its values are copied into
     * a new DrawSettings. The container is made not clickable in every case.
     */
    @Override
    public void onDrawingObjectSelected(Object brushStyle) {

        if(brushStyle!=null)
        {
            drawView.setDrawingObject(brushStyle);
            drawingAttributes = ((DrawingAttributes)brushStyle);
            brushSize=drawingAttributes.getBrushSize();
            brushOpacity =drawingAttributes.getBrushOpacity();
            // The hardness value is cast to int before it is stored.
            brushHardness =(int)drawingAttributes.getBrushHardness();
            brushFlow =drawingAttributes.getBrushFlow();
            brushSpacing =drawingAttributes.getBrushSpacing();
            drawSettings = new DrawSettings();
            drawSettings.setBrushSize(brushSize);
            drawSettings.setBrushOpacity(brushOpacity);
            drawSettings.setBrushHardness(brushHardness);
            drawSettings.setBrushFlow(brushFlow);
            drawSettings.setBrushSpacing(brushSpacing);
        }
        colorContainer.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Opens the text art screen with the colour and font pickers hidden, asking it to
            // return an image; the result comes back under textArtRequestCode.
            case R.id.tv_addtext:{
                drawView.setFreHandDrawMode(false);
                Intent i = new Intent(this, TextArtLibActivity.class);
                i.putExtra(TextArtExtras.EXTRA_SHOW_COLORS, false);
                i.putExtra(TextArtExtras.EXTRA_BACK_BUTTON_ICON, R.drawable.ic_arrow_back_black_24dp);
                i.putExtra(TextArtExtras.EXTRA_DONE_BUTTON_ICON, R.drawable.btn_done_normal);
                i.putExtra(TextArtExtras.EXTRA_SHOW_FONTS, false);
                i.putExtra(TextArtExtras.KEY_TEXT_ART_INDEX, textArtIndex);
                i.putExtra(TextArtExtras.KEY_RETURN_IMAGE, true);
                EditLandScapeScreen.this.startActivityForResult(i, textArtRequestCode);
                break;
            }

            // Turns freehand mode on and opens or closes the drawing popup; the shape chooser is
            // hidden first.
            case R.id.tv_drawonimage:{
                shapeSelectionLayout.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(true);
                toggleDrawPopup();
                break;
            }

            // Saves only when the view holds at least one EditableSticker, meaning a photo placed
            // in a spot or a collage image; otherwise a toast is shown and nothing is written.
            case R.id.tv_save:{
                drawView.setFreHandDrawMode(false);
                shapeSelectionLayout.setVisibility(View.GONE);
                boolean containsStickers = false;
                if (drawView.getImages().size() > 0) {
                    for (int index = 0; index < drawView.getImages().size(); index++) {
                        if (drawView.getImages().get(index) instanceof EditableSticker) {
                            containsStickers = true;
                            break;
                        } else {
                            continue;
                        }
                    }
                }

                if(containsStickers) {
                    // hideButtons stays true only while the view is drawn into the capture bitmap,
                    // which happens synchronously here.
                    drawView.hideButtons = true;
                    // The capture is made on the UI thread; cropping and writing happen later in
                    // SaveImageTask.
                    Bitmap bitmap = captureDrawView();
                    drawView.hideButtons = false;
                    try {
                        saveImageAsync(bitmap);
                    } catch (FileNotFoundException ex) {
                        Toast.makeText(this, getString(R.string.text_unable_to_save_frame_check_disk_space), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }

                break;
            }

        }
    }

    /**
     * Shows the drawing popup inside colorContainer, or dismisses it when it is already showing. A
     * new popup gets the saved colour and the drawSettings from the last brush style picked.
     */
    public void toggleDrawPopup(){

        // A popup that is showing is kept, so that this tap closes it.
        if (drawPopup == null || !drawPopup.isShowing())
            drawPopup = new DrawPopup(this, ColorPreferences.getColor(this), true, new DrawPopup.DrawPopupListener() {
                // A picked colour is stored in preferences, so the next popup starts with it.
                @Override
                public void onColorSelected(DrawPopup popup, int color) {
                    ColorPreferences.setColor(EditLandScapeScreen.this, color);
                    colorContainer.setClickable(false);
                }

                @Override
                public void onPopupClosed(DrawPopup popup) {
                    colorContainer.setClickable(false);

                }
            } , this , drawSettings);
        // A popup that was just built is never showing, so this branch is reached only when the
        // kept popup is open.
        if(drawPopup.isShowing()){
            colorContainer.removeView(popupView);
            drawPopup.dismiss();
        } else {
            popupView = drawPopup.getView();
            // The container is clickable only while the popup is open; the popup callbacks and
            // brush selection turn that off again.
            colorContainer.setClickable(true);
            colorContainer.addView(popupView);
            drawPopup.show();
        }

    }

    /**
     * Draws the whole view at its current size into a new ARGB_8888 bitmap, so areas the view
     * leaves undrawn stay transparent for cropToContent.
     */
    private Bitmap captureDrawView(){
        Bitmap captureBitmap = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(captureBitmap);
        drawView.draw(canvas);
        return captureBitmap;
    }

    /**
     * Saving runs on a SaveImageTask; this method returns before anything is written.
     */
    private void saveImageAsync(Bitmap bitmap) throws FileNotFoundException {
        SaveImageTask task = new SaveImageTask(bitmap);
        task.execute();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the folder from getSaveFolder and registers
     * it with the media store. Any exception, including a failed open or insert, makes it return
     * false.
     */
    private boolean saveBitmapToGallery(Bitmap bitmap) {
        File picturesDir = getSaveFolder();
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }
        // File names are this fixed prefix plus the current time in milliseconds and the jpg
        // suffix, so two saves in the same millisecond get the same name.
        String imageName = "waterfalls";
        File file = null;
        try {
            imageName += System.currentTimeMillis() + ".jpg";
            file = new File(picturesDir, imageName);
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q the media store takes no file path: the image is registered by
                // name, type and folder below the storage root (the public folders' parent), and
                // written through its row.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // The relative path is the save folder relative to the storage root. If DCIM sits
                // at /storage/emulated/0/DCIM and the folder is its Camera subfolder, the value is
                // DCIM/Camera/.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toURI().relativize(picturesDir.toURI()).getPath());
                out = contentResolver.openOutputStream(contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            } else
                out = new FileOutputStream(file);
            // The same JPEG encoding is used on both paths; the stream is flushed and closed
            // before the row is registered below Q.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Below Q the file is written first, then a row with its path and modified time as the
            // taken date is inserted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DATA, file.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // The change is announced for the file's uri from CustomProvider on both paths.
            Uri contentUri = CustomProvider.getUriForFile(file);
            contentResolver.notifyChange(contentUri, null);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns DCIM/Camera when it exists as a directory. Otherwise it picks the DCIM subfolder
     * with the most entries, skipping two named folders, and falls back to the public Pictures
     * folder when DCIM holds no suitable folder.
     */
    public File getSaveFolder() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File cameraFolder = new File(folder, "Camera");
        if (cameraFolder.exists() && cameraFolder.isDirectory()) {
            return cameraFolder;
        }
        // listFiles is null when DCIM cannot be read, which leads straight to the Pictures folder.
        File[] externalFiles = folder.listFiles();
        folder = null;
        int filesCount = 0;
        if (externalFiles != null && externalFiles.length > 0) {
            for (File _folder : externalFiles) {
                if (_folder.isDirectory()) {
                    // Only a strictly larger count replaces the pick, so among equal counts the
                    // first listed folder wins, and an empty folder is never picked since the
                    // count starts at 0.
                    if (_folder.listFiles().length > filesCount && !_folder.getName().equalsIgnoreCase(".thumbnails") && !_folder.getName().equalsIgnoreCase("Facebook")) {
                        filesCount = _folder.listFiles().length;
                        folder = _folder;
                    }
                }
            }
        }
        if (folder != null) {
            return folder;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Crops the bitmap to the smallest box that holds every non-transparent pixel, reading each
     * pixel once column by column.
     */
    private Bitmap cropToContent(Bitmap bitmap) {
        // The bounds start inverted so the first opaque pixel sets all four of them.
        int bottom = 0, right = 0, left = bitmap.getWidth(), top = bitmap.getHeight();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (top > y) {
                        top = y;
                    }
                    if (bottom < y) {
                        bottom = y;
                    }
                    if (left > x) {
                        left = x;
                    }
                    if (right < x) {
                        right = x;
                    }
                }
            }
        }
        // A fully transparent W-wide bitmap keeps left at W and right at 0, so the width is 1 - W,
        // which is not positive for any W of 1 or more and leaves the bitmap uncropped. For opaque
        // pixels spanning x 10 to 19 the width is 10.
        int width = right - left + 1, height = bottom - top + 1;
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        }
        return bitmap;
    }

    /**
     * Resets the text, colour index, style index and brush size preferences, then frees the frame
     * bitmap and the view's background bitmap.
     */
    @Override
    protected void onDestroy() {
        AppPreferences.setDefaultText(this, "Northwind");
        AppPreferences.setColorIndex(this, -1);
        AppPreferences.setStyleIndex(this, 0);
        AppPreferences.setBrushSize(this, 0);
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        drawView.recycleBackground();
        super.onDestroy();

    }

    /**
     * Background bitmap of the current frame; FrameCreatorTask reads its size and hands it to the
     * view, and onDestroy recycles it.
     */
    Bitmap frameBitmap;
    /**
     * Decodes a drawable as RGB_565 with dithering; the flag chooses whether density scaling
     * applies. A failed decode gives null, since the exception is swallowed.
     */
    private Bitmap loadBitmapResource(int id, boolean scale) {
        BitmapFactory.Options opts;
        Bitmap bitmap = null;
        try {
            opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scale) {
                opts.inScaled = true;
            } else {
                opts.inScaled = false;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), id, opts);
        } catch (Exception ex) {
        }
        return bitmap;

    }

    /**
     * Adds the overlay once per spot, each call getting the same mask and frame, so a frame with
     * three spots makes three calls.
     */
    private void addFrameLayers(Bitmap mask) {
        for (int i = 0; i < currentFrame.getSpots().size(); i++) {
            drawView.addFrameStickers(mask, currentFrame);
        }
    }

    /**
     * Each shape handler does nothing when its shape is already chosen; otherwise it hides the
     * chooser and reruns FrameCreatorTask to render the overlay in the new shape.
     */
    public void onCircleClick(View view){
        if(selectedShape!=R.drawable.circle){
            selectedShape = R.drawable.circle;
            shapeSelectionLayout.setVisibility(View.GONE);
            FrameCreatorTask task = new FrameCreatorTask();
            task.execute(frameIndex);
        }
    }
    public void onHeartClick(View view){
        if(selectedShape!=R.drawable.heart){
            selectedShape = R.drawable.heart;
            shapeSelectionLayout.setVisibility(View.GONE);
            FrameCreatorTask task = new FrameCreatorTask();
            task.execute(frameIndex);
        }

    }

    public void onStarClick(View view){
        if(selectedShape!=R.drawable.star){
            selectedShape = R.drawable.star;
            shapeSelectionLayout.setVisibility(View.GONE);
            FrameCreatorTask task = new FrameCreatorTask();
            task.execute(frameIndex);
        }
    }
    public void onRectangleClick(View view){
        if(selectedShape!=R.drawable.rectangle){
            selectedShape = R.drawable.rectangle;
            shapeSelectionLayout.setVisibility(View.GONE);
            FrameCreatorTask task = new FrameCreatorTask();
            task.execute(frameIndex);
        }
    }

    /**
     * The position argument is the 1-based spot number that placeImageInFrame reads, and group is
     * ignored. The gallery result returns under request code 1.
     */
    @Override
    public void onButtonClick(int group, int position) {
        // The spot number must be stored before the gallery opens, since the photo placed on
        // return goes to this spot.
        selectedSpot = position;
        openGallery();
    }

    /**
     * Hides the shape chooser and starts the gallery, passing the collage flag so the gallery
     * knows the mode.
     */
    private void openGallery(){
        shapeSelectionLayout.setVisibility(View.GONE);
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra("editScreen", true);
        intent.putExtra("isCollage", isCollage);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows a dialog of options for a tapped sticker, photo or text item; only the first option
     * acts, and it removes the item. A null item shows nothing.
     */
    @Override
    public void onTap(final Object item, final DragHelper.TouchEvent touchEvent) {

        if (item != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.text_choose_your_option));
            // EditableSticker is tested first, so an item matching it takes this branch and gets
            // its spot button back after removal.
            if (item instanceof EditableSticker) {
                builder.setItems(getResources().getStringArray(R.array.Options), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            drawView.removeImage(item);
                            if (item instanceof EditableSticker) {
                                restoreSpotButton(touchEvent);
                            }
                            drawView.invalidate();
                        }
                    }
                });
            } else if (item instanceof BitmapSticker) {
                // A plain sticker is removed and the view redrawn; no spot button is involved.
                builder.setItems(getResources().getStringArray(R.array.Options), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            drawView.removeImage(item);
                            drawView.invalidate();
                        }
                    }
                });

            } else if (item instanceof TextSticker) {
                builder.setItems(getResources().getStringArray(R.array.Options), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            drawView.removeImage(item);
                            if (item instanceof TextSticker) {
                                drawView.invalidate();
                            }
                        }
                    }
                });
            }
            // An item of none of the three types still gets a dialog, with a title and no options.
            builder.create().show();

        }
    }

    /**
     * Finds the spot that held the removed photo and shows its add button again. Each spot's box
     * is rebuilt from the frame and mapped to the screen, or taken from the view's current item
     * bounds when there is one; the first box containing the touch point wins.
     */
    private void restoreSpotButton(DragHelper.TouchEvent touchEvent) {
        // Rows of getFramePoints line up with the frame rects, so row i and rect i describe the
        // same spot.
        float[][] spots = getFramePoints();
        for (int i = 0; i < currentFrame.getRects().size(); i++) {
            float cx = spots[i][0];
            float cy = spots[i][1];
            // Spot sizes are scaled by ImageUtils.scale, not by the frame-rect scale used in
            // placeImageInFrame.
            float fwidth = currentFrame.getRects().get(i).width() * ImageUtils.scale;
            // For a rect 200 wide with ImageUtils.scale 0.5, fwidth is 100, giving a box 50 each
            // side of the centre.
            float fheight = currentFrame.getRects().get(i).height() * ImageUtils.scale;
            float halfWidth = fwidth / 2.0f;
            float halfHeight = fheight / 2.0f;
            int selectedIndex = i;
            RectF spotRect = new RectF(
                    cx - halfWidth,
                    cy - halfHeight,
                    cx + halfWidth,
                    cy + halfHeight
            );
            // The box is built in the view bitmap's coordinates and converted here before it is
            // compared with the touch point.
            spotRect = mapRectToCanvas(screenSize, spotRect);
            RectF imageRect = this.drawView.getItemBounds(selectedIndex);

            // Bounds of an item the view still holds at this index take precedence over the
            // computed box.
            if (imageRect != null) {
                spotRect = imageRect;
            }

            // Only the first matching spot is restored; the loop stops there.
            if (spotRect.contains(touchEvent.getX(), touchEvent.getY())) {
                drawView.showButton(selectedIndex);
                break;
            }

        }
    }

    /**
     * One row per frame rect. Each row holds a spot's centre x and y, then the frame's width and
     * height.
     */
    public static float[][] getFramePoints() {
        // The frame's spots list must have at least as many entries as its rects, since both are
        // read with the same index.
        float[][] spots = new float[currentFrame.getRects().size()][4];
        for (int i = 0; i < currentFrame.getRects().size(); i++) {
            spots[i][0] = currentFrame.getSpots().get(i).getCenterX();
            spots[i][1] = currentFrame.getSpots().get(i).getCenterY();
            spots[i][2] = currentFrame.getWidth();
            spots[i][3] = currentFrame.getHeight();
        }
        return spots;
    }

    /**
     * A loaded frame image becomes frameBitmap and starts FrameCreatorTask; with no preset frame,
     * a single frame sized to the image is built first. A null bitmap closes the screen.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if(bitmap!=null){
            frameBitmap = bitmap;
            Bitmap bitmapAddsticker = loadBitmapResource(R.drawable.btn_add_normal, false);
            if(frameIndex == -1){
                currentFrame = FrameFactory.buildSingleFrame(this, bitmap.getWidth(), bitmap.getHeight(),imageUrl,isCollage);
            }
            FrameCreatorTask task = new FrameCreatorTask();
            task.execute(frameIndex);
            // The add-button image is set without waiting for the task, as in setUpDrawView.
            drawView.setButtonImage(buttonGroup, bitmapAddsticker, screenSize);
        }else{
           finish();
        }
    }

    /**
     * Rebuilds the current frame and renders its spot overlay off the UI thread, behind a dialog
     * that cannot be cancelled, then hands both to the view. It is started after each frame load
     * and each shape change.
     */
    private class FrameCreatorTask extends AsyncTask<Integer, Void, Bitmap> {

        ProgressDialog progressDialog;
        @Override
        protected Bitmap doInBackground(Integer... integers) {
            return createFrameBitmap(integers);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onFrameCreated(bitmap);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditLandScapeScreen.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.text_frame_creating));
            progressDialog.show();
            super.onPreExecute();

        }

        /**
         * The task argument is not read; the frameIndex field decides which frame is built.
         * frameBitmap must already be set, since its size sizes both the single frame and the
         * overlay.
         */
        protected Bitmap createFrameBitmap(Integer... params) {
            // With no preset frame the frame is rebuilt from the background's size and the image
            // url each time.
            if (frameIndex == -1) {
                currentFrame = FrameFactory.buildSingleFrame(EditLandScapeScreen.this, frameBitmap.getWidth(), frameBitmap.getHeight(),imageUrl,isCollage);
            } else {
                if (isCollage) {
                    currentFrame = FrameFactory.buildFrames(EditLandScapeScreen.this, 2)
                            .get(frameIndex);
                } else {
                    currentFrame = FrameFactory.buildFrames(EditLandScapeScreen.this, 1)
                            .get(frameIndex);

                }
            }
            // The overlay is the size of frameBitmap, with the spots drawn in selectedShape, using
            // the frame's own width and height for the spot coordinates.
            return ImageUtils.renderSpotFrame(EditLandScapeScreen.this.getBaseContext(),
                    currentFrame.getSpots(),
                    frameBitmap.getWidth(),
                    frameBitmap.getHeight(),
                    selectedShape,
                    currentFrame.getWidth(),
                    currentFrame.getHeight()
            );
        }

        /**
         * Background and overlay are set only when rendering gave a bitmap; the dialog is
         * dismissed either way.
         */
        protected void onFrameCreated(Bitmap result) {
            if (result != null) {
                drawView.setBackgroundBitmap(frameBitmap);
                addFrameLayers(result);
                drawView.invalidate();
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Crops and saves a captured bitmap in the background, then shows the outcome and recycles the
     * bitmap.
     */
    public class SaveImageTask extends AsyncTask<Void,Void,Void> {

        Bitmap bitmap;
        /**
         * Set on the background thread and read in onPostExecute; it stays false when the bitmap
         * was recycled or the write failed.
         */
        boolean saved = false;
        public SaveImageTask(Bitmap bitmap){
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            savingDialog.show();
        }

        protected Void saveInBackground(Void... params){
            // A recycled bitmap is not saved, which ends in the failure toast.
            if(bitmap.isRecycled()){
                return null;
            }
            // The field is replaced by the cropped bitmap, and that bitmap is the one recycled
            // afterwards.
            bitmap = cropToContent(bitmap);
            saved = saveBitmapToGallery(bitmap);

            return null;
        }

        protected void onSaveFinished(Void result) {
            savingDialog.dismiss();

            // A successful save may also show an ad.
            if (saved) {
                Toast.makeText(EditLandScapeScreen.this, getString(R.string.text_wild_animal_successfully_saved_to_gallery), Toast.LENGTH_LONG).show();

                if(AdHelper.isAdAvailable(EditLandScapeScreen.this.getApplication())){
                    AdHelper.showAd();
                }

            } else {
                Toast.makeText(EditLandScapeScreen.this, getString(R.string.text_unable_to_save_frame_check_disk_space),Toast.LENGTH_LONG).show();
            }

            // The bitmap is recycled here once the save is done, so the task must not be run
            // twice.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return saveInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveFinished(aVoid);
        }
    }

    /**
     * Loads each path in collageImagePaths as a bordered, non-zoomable photo on the view, behind a
     * dialog that cannot be cancelled; a failure closes the screen.
     */
    class CollageLoadTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            return loadCollageInBackground(params);
        }
        @Override
        protected void onPostExecute(Integer integer) {
            onCollageLoaded(integer);
        }
        @Override
        protected void onPreExecute() {
            collageDialog = new ProgressDialog(EditLandScapeScreen.this);
            collageDialog.setCancelable(false);
            collageDialog.setMessage(getString(R.string.text_loading));
            collageDialog.show();
        }

        protected Integer loadCollageInBackground(Void... params) {
            // Result 1 means success, which is also returned when there is no path list; 0 means
            // an exception stopped the loop.
            int result = 1;
            if (collageImagePaths != null) {
                try {
                    Resources resources = EditLandScapeScreen.this.getResources();
                    for (int i = 0; i < collageImagePaths.size(); i++) {
                        Bitmap image = null;
                        // Each photo is decoded for at most 300x300.
                        int dimensions = 300;
                        if (i < collageImagePaths.size()) {
                            image = BitmapLoader.decodeSampled(getBaseContext(),
                                    collageImagePaths.get(i),
                                    dimensions,
                                    dimensions
                            );
                        }
                        // The sticker is built on the background thread; only adding it to the
                        // view is passed to the UI thread.
                        EditableSticker editableSticker = new EditableSticker(image, resources);
                        editableSticker.setPath(collageImagePaths.get(i));
                        editableSticker.setZoomable(false);
                        editableSticker.setDrawBorder(true);
                        // The view is changed on the UI thread, which draws it.
                        runOnUiThread(new Runnable() {
                            // Each posted runnable adds one image and calls applyImage with no
                            // rect.
                            @Override
                            public void run() {
                                drawView.addImage(editableSticker);
                                drawView.applyImage(getBaseContext(), (RectF) null);
                            }
                        });
                    }

                } catch (Exception ex) {
                    // The exception is logged and turned into result 0, so the dialog is still
                    // dismissed in onPostExecute.
                    Log.v("ERROR", ex.toString());
                    result = 0;
                }
            }
            return result;
        }
        protected void onCollageLoaded(Integer result) {
            if (collageDialog != null) {
                collageDialog.dismiss();
            }
            // Result 0 shows the error toast and finishes the activity; otherwise the view is
            // redrawn with the loaded images.
            if (result == 0) {
                Toast.makeText(EditLandScapeScreen.this,
						getString(R.string.text_unable_to_create_collage),
                        Toast.LENGTH_SHORT
                ).show();
                finish();
            } else {
                drawView.invalidate();
            }
        }
    }
}
