/*
 * Runs the photo-frame editor. A frame image is loaded and turned into spots on a DrawView. The
 * user fills the spots with gallery pictures, adds stickers, rendered text and freehand drawing,
 * and saves the result to the device gallery. onCreate reads the intent extras and calls
 * setUpDrawView, which gets the frame bitmap from a drawable, from the image loader's disk cache
 * or from BitmapLoadTask through onBitmapLoaded; each path ends in FrameLoadTask, which rebuilds
 * frameItem and renders the spot layer in the chosen clip shape. Other screens return through
 * onActivityResult under request codes 0, 1, 1001 and textArtRequestCode; a spot press stores
 * selectedSpot before the gallery opens, and placeImageInFrame reads it when the picture comes
 * back, so that order must hold. Saving captures the view, crops it to its non-transparent area
 * and writes a JPEG in SaveImageTask, while the static frameItem and the frameBitmap field are
 * shared state that the tasks read and overwrite.
 */
package com.pelrario.tigerinphoneprank.animalframes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdHelper;
import com.km.drawonphotolib.DrawPopup;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.drawing.DrawingAttributes;
import com.km.drawonphotolib.settings.DrawSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.animalframes.framedata.BitmapLoadTask;
import com.pelrario.tigerinphoneprank.animalframes.framedata.FrameFactory;
import com.pelrario.tigerinphoneprank.animalframes.framedata.FrameItem;
import com.pelrario.tigerinphoneprank.animalframes.framedata.ImageUtils;
import com.pelrario.tigerinphoneprank.animalframes.FrameCallbacks.BitmapLoadListener;
import com.pelrario.tigerinphoneprank.animalframes.utils.AppPreferences;
import com.pelrario.tigerinphoneprank.animalframes.utils.BitmapLoader;
import com.pelrario.tigerinphoneprank.animalframes.utils.BitmapSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.ColorPreferences;
import com.pelrario.tigerinphoneprank.animalframes.utils.CustomProvider;
import com.pelrario.tigerinphoneprank.animalframes.utils.EditableSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.TextSticker;
import com.pelrario.tigerinphoneprank.animalframes.utils.DragHelper;
import com.pelrario.tigerinphoneprank.animalframes.utils.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The activity registers itself for each of these callbacks: view clicks, brush choices (the draw
 * popup is given this activity), spot-button presses and taps from the DrawView, and frame bitmap
 * loads.
 */
public class EditScreen extends Activity implements View.OnClickListener, BrushStyleListener, DrawView.OnButtonClickListener, DrawView.OnTapListener, BitmapLoadListener {
    /**
     * Static, so it outlives this activity and is shared with the static getFramePoints.
     * setUpDrawView, onBitmapLoaded and FrameLoadTask all overwrite it, so it holds whichever
     * frame was built last.
     */
    public static FrameItem frameItem;
    /**
     * Frame image, decoded in setUpDrawView or delivered to onBitmapLoaded; FrameLoadTask reads
     * its width and height for rendering and sets it as the DrawView background, and onDestroy
     * recycles it.
     */
    Bitmap frameBitmap;
    /**
     * Created in CollageLoadTask.onPreExecute and dismissed in onCollageLoaded only when it is not
     * null.
     */
    private ProgressDialog collageDialog = null;
    /**
     * Replaced by a new popup in toggleDrawPopup whenever it is null or not showing, so one
     * instance lives for a single show and hide.
     */
    public DrawPopup drawPopup;
    private TextView shapeSelectionButton;
    private RelativeLayout colorLayout;
    private View shapeLayout;
    /**
     * The popup's view while it is shown; toggleDrawPopup adds it to colorLayout on show and
     * removes this same view on hide.
     */
    private View popupView;
    private DrawView drawView;
    private TextView addTextButton, drawOnImageButton, saveButton, addStickersButton;
    /**
     * Screen size in pixels, set in setUpDrawView; used for the spot button images, as the decode
     * target in placeImageInFrame and for mapping spots in mapRectToCanvas.
     */
    private Point screenSize;
    /**
     * selectedSpot is read as one-based: placeImageInFrame uses rect and spot n - 1 for it.
     * frameIndex is -1 when no prebuilt frame was chosen and the frame comes from a url or path.
     */
    private int shapeResId, textArtIndex, selectedSpot = 0, frameIndex = 0;
    /**
     * Final with a constant initializer, which lets it serve as a case label in onActivityResult.
     */
    private final int textArtRequestCode = 1100;
    /**
     * Only ever 0 in this class; passed to setButtonImage.
     */
    private int buttonGroup = 0;
    private ProgressDialog savingDialog;
    /**
     * Paths returned under request code 0; CollageLoadTask reads them on its background thread.
     */
    private ArrayList<String> imagePaths;
    private String license;
    private boolean isCollage;
    String frameUrl = null;

    /**
     * Last brush chosen in onDrawingObjectSelected; the brush values below are copies of its
     * attributes that feed drawSettings.
     */
    private DrawingAttributes drawingAttributes;
    private DrawSettings drawSettings;
    private int brushSize;
    private int brushOpacity;
    private int brushHardness;
    private int brushFlow;
    private int brushSpacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_screen);

        addStickersButton = (TextView) findViewById(R.id.tv_addStickers);

        //frame clip shape
        shapeResId = R.drawable.circle;

        // Not cancelable, so it stays up for the whole save; SaveImageTask shows and dismisses it.
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.text_saving_image));
        savingDialog.setCancelable(false);

        shapeLayout = findViewById(R.id.layoutShapeselection);
        shapeSelectionButton = (TextView) findViewById(R.id.txtView_shapeSelection);

        // A touch listener starts the sticker picker with request code 1001, matching the
        // onActivityResult case; freehand mode is turned off before leaving, and returning false
        // leaves the event to the view's own handling.
        addStickersButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                drawView.setFreHandDrawMode(false);
                Intent intent = new Intent(EditScreen.this, StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.ic_arrow_back_black_24dp);
                intent.putExtra("done_button", R.drawable.btn_done_selected);
                startActivityForResult(intent, 1001);
                return false;
            }
        });

        shapeSelectionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawView.setFreHandDrawMode(false);
                // Each press toggles the clip-shape panel between visible and gone.
                if (shapeLayout.isShown())
                    shapeLayout.setVisibility(View.GONE);
                else
                    shapeLayout.setVisibility(View.VISIBLE);
            }
        });

        // The extras are read before setUpDrawView because it branches on isCollage and frameUrl.
        Intent intent = getIntent();
        isCollage = intent.getBooleanExtra("isCollage", false);
        license = intent.getStringExtra("license");
        frameUrl = intent.getStringExtra("url");
        setUpDrawView();
        // An ad is shown on entry when the ad helper reports one available.
        if (AdHelper.isAdAvailable(getApplication()))
            AdHelper.showAd();
    }

    @Override
    public void onBackPressed() {
        if (AdHelper.isAdAvailable(getApplication()))
            AdHelper.showAd();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates every key to the default Activity handling unchanged.
        return (super.onKeyDown(keyCode, event));
    }

    /**
     * Convenience method to retrieve the screen dimensions.
     *
     * @param display screen, from WindowManager.
     * @return screen dimensions as a Point.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point point = new Point();
        // Display.getSize is missing on old API levels; the NoSuchMethodError fallback reads the
        // older getWidth and getHeight instead.
        try {
            display.getSize(point);
        } catch (NoSuchMethodError err) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Initialize the DrawView and components to draw on the DrawView.
     */
    private void setUpDrawView() {
        drawView = (DrawView) findViewById(R.id.drawView);
        // Measures the default display, not the DrawView.
        screenSize = getScreenSize(((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay());
        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(this);
        // Brush size comes from preferences, which onDestroy resets to 0.
        drawView.setBrushSize(AppPreferences.getBrushSize(this));
        drawView.setDrawColor(Color.parseColor("#FFFFFF"));
        drawView.setOnButtonClickListener(this);
        addTextButton = (TextView) findViewById(R.id.tv_addtext);
        drawOnImageButton = (TextView) findViewById(R.id.tv_drawonimage);
        colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
        drawView.invalidate();

        saveButton = (TextView) findViewById(R.id.tv_save);
        addTextButton.setOnClickListener(this);
        drawOnImageButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // -1 when the extra is absent, which selects the url or path branches below and the
        // single-frame build in FrameLoadTask.
        frameIndex = getIntent().getIntExtra("frameindex", -1);

        // Three sources for the frame image: a drawable path, a file found for
        // frameUris[frameIndex], or BitmapLoadTask, which reports back through onBitmapLoaded.
        if (frameBitmap == null) {
            // The collage flag picks the list built with 2 or 1, and frameIndex indexes into that
            // list; an index past its end throws.
            if (frameIndex >= 0) {
                if (isCollage)
                    frameItem = FrameFactory.buildFrames(this, 2).get(frameIndex);
                else
                    frameItem = FrameFactory.buildFrames(this, 1).get(frameIndex);
            }
            if (frameIndex >= 0 && frameItem.getPath() != null && frameItem.getPath().contains("drawable://")) {
                frameBitmap = ImageUtils.decodeScaled(this, UriUtils.parseDrawableUri(frameItem.getPath()));
                // The add-button image for every spot, decoded unscaled in RGB_565 by
                // loadBitmapResource.
                Bitmap spotBitmap = loadBitmapResource(R.drawable.btn_add_normal, false);
                // FrameLoadTask runs asynchronously; setButtonImage on the next line runs before it
                // finishes.
                new FrameLoadTask().execute(frameIndex);
                drawView.setButtonImage(buttonGroup, spotBitmap, screenSize);
            } else {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The image loader's disk cache is checked for the file cached under
                // frameUris[frameIndex]; a cached file is decoded directly instead of going
                // through BitmapLoadTask.
                if (frameIndex != -1 && imageLoader.getDiskCache().get(FrameFactory.frameUris[frameIndex]).exists()) {
                    String filePath = imageLoader.getDiskCache().get(FrameFactory.frameUris[frameIndex]).getAbsolutePath();
                    // Decode image file
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes at full resolution.
                    options.inSampleSize = 1;
                    frameBitmap = BitmapFactory.decodeFile(filePath, options);
                    Bitmap spotBitmap = loadBitmapResource(R.drawable.btn_add_normal, false);
                    new FrameLoadTask().execute(frameIndex);
                    drawView.setButtonImage(buttonGroup, spotBitmap, screenSize);
                } else {
                    // The activity is passed as both context and listener; frameUrl takes
                    // precedence over frameItem's own path.
                    if (frameUrl != null) {
                        new BitmapLoadTask(this, "file://" + frameUrl, this, false).execute();
                    } else
                        new BitmapLoadTask(this, frameItem.getPath(), this, false).execute();
                }
            }
        }
    }

    /*
     * Handles the results of the collage, sticker, gallery and text screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 carries collage paths, 1001 stickers, 1 a single gallery picture for
        // the selected spot, and textArtRequestCode a rendered text image.
        switch (requestCode) {
            case 0: {
                // The "list" extra is stored in imagePaths before CollageLoadTask starts, since
                // the task reads the field rather than a parameter.
                imagePaths = (ArrayList<String>) data.getSerializableExtra("list");
                new CollageLoadTask().execute();
                break;
            }
            case 1001: {
                // A cancelled pick changes nothing.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> stickerPaths = data.getStringArrayListExtra("StickerpathList");
                    if (stickerPaths != null) {
                        for (int i = 0; i < stickerPaths.size(); i++) {

                            // loadImageSync decodes each sticker on the calling thread, here the
                            // UI thread; stickers that fail to decode are skipped.
                            Bitmap b = ImageLoader.getInstance().loadImageSync(stickerPaths.get(i));
                            if (b != null) {
                                BitmapSticker sticker = new BitmapSticker(b, getResources());
                                drawView.addImage(sticker);
                                int[] location = new int[2];
                                // Horizontally centered and placed a third of the way down: a
                                // 1080x1920 view and a 300x300 sticker give x = 540 - 150 = 390
                                // and y = 640 - 100 = 540.
                                location[0] = drawView.getWidth() / 2 - b.getWidth() / 2;
                                location[1] = drawView.getHeight() / 3 - b.getHeight() / 3;
                                drawView.applyBitmapSticker(this, true, location);
                            }
                        }
                        // A single redraw after every sticker has been added.
                        drawView.invalidate();
                    }
                }
                break;
            }
            case 1: {
                if (resultCode == RESULT_OK && data != null) {
                    String strPath = data.getStringExtra("path");

                    if (strPath != null) {
                        final String path = strPath;

                        // Decoding and placement run off the UI thread; the non-cancelable dialog
                        // covers the screen until onPostExecute.
                        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

                            ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(EditScreen.this);
                                progressDialog.setMessage(EditScreen.this.getString(R.string.text_loading_picture_in_frame));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }

                            @Override
                            protected Boolean doInBackground(String... strings) {
                                // Any exception while reading the spot and the picture is
                                // reported as false, which shows the cannot-load toast.
                                try {
                                    // Reads the static frameItem and the selectedSpot stored by
                                    // onButtonClick.
                                    return placeImageInFrame(strings[0], frameItem);
                                } catch (Exception e) {
                                    return false;
                                }

                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                progressDialog.dismiss();
                                // Redraws whether or not the picture was placed.
                                drawView.invalidate();

                                if (result == false) {
                                    Toast.makeText(EditScreen.this, EditScreen.this.getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG).show();
                                } else {
                                    //if image is fit, then remove shape selection from here
                                    shapeSelectionButton.setVisibility(View.GONE);
                                }
                            }

                        };
                        task.execute(path);
                    }
                }
                break;
            }
            case textArtRequestCode: {
                if (resultCode == RESULT_OK && data != null) {
                    String imagePath = data.getStringExtra("textimgurl");
                    if (imagePath != null)
                        addImageFromPath(imagePath);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Decodes the file at full size and places it like a picker sticker, centered horizontally and
     * a third down; a file that cannot be decoded adds nothing.
     */
    private void addImageFromPath(String picPath) {
        Bitmap b = BitmapFactory.decodeFile(picPath);
        if (b != null) {
            BitmapSticker sticker = new BitmapSticker(b, getResources());
            drawView.addImage(sticker);
            int[] location = new int[2];
            location[0] = drawView.getWidth() / 2 - b.getWidth() / 2;
            location[1] = drawView.getHeight() / 3 - b.getHeight() / 3;
            drawView.applyBitmapSticker(this, true, location);
            drawView.invalidate();
        }
    }

    /**
     * Put rect bitmap on frame spot.
     */
    private boolean placeImageInFrame(String path, FrameItem aframeItem) {
        // Calculate scaling factor based on drawView dimensions and supplied frameItem dimensions
        float scale = (float)drawView.clipRect.width() / (float)aframeItem.getWidth();
        // The spot rect is scaled from frame units to clip-rect units: with a clipRect 540 wide
        // and a frame 1080 wide, scale is 0.5, so a spot centered at (300, 400) and sized 200x100
        // becomes center (150, 200) with size 100x50.
        float frameX = aframeItem.getRects().get(selectedSpot - 1).centerX() * scale;
        float frameY = aframeItem.getRects().get(selectedSpot - 1).centerY() * scale;
        float frameW = aframeItem.getRects().get(selectedSpot - 1).width() * scale;
        float frameH = aframeItem.getRects().get(selectedSpot - 1).height() * scale;

        // Continuing the example, frameBounds is (100, 175, 200, 225), still relative to the clip
        // rect's origin.
        RectF frameBounds = new RectF(frameX - frameW / 2, frameY - frameH / 2, frameX + frameW / 2, frameY + frameH / 2);

        // The decode target is half the screen width and height; the path comes from the gallery
        // result.
        Bitmap rectBitmap = BitmapLoader.decodeSampled(this, path, screenSize.x/2, screenSize.y/2);

        // Calculate canvas bounds
        RectF canvasBounds = new RectF(frameBounds);
        // Shifted into view coordinates: a clip rect at left 20, top 100 moves the example to
        // (120, 275, 220, 325). This rect is used only when the DrawView has no bounds for the
        // spot.
        canvasBounds.offset(drawView.clipRect.left, drawView.clipRect.top);

        // A failed decode returns false, which the caller turns into the cannot-load toast.
        if (rectBitmap == null) {
            return false;
        } else {
            EditableSticker sticker = new EditableSticker(rectBitmap, getResources());
            // The sticker keeps the unshifted spot rect, while applyImage below receives
            // view-space bounds.
            sticker.setSpotRect(frameBounds);
            sticker.setPath(path);
            sticker.setZoomable(true);
            sticker.setDrawBorder(false);
            // The view is changed on the UI thread, which draws it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RectF imageBounds = drawView.getItemBounds(selectedSpot - 1);
                    // fitRectToAspect changes the rect it is given and returns it.
                    if (imageBounds != null) imageBounds = fitRectToAspect(rectBitmap, imageBounds);
                    // The spot's add button is hidden once filled; restoreSpotButton shows it
                    // again after the picture is removed.
                    drawView.hideButton(selectedSpot - 1);
                    // The remaining buttons are realigned after this one is hidden.
                    drawView.alignButtons();
                    if (imageBounds == null)
                        imageBounds = canvasBounds;
                    drawView.addImage(sticker);
                    drawView.applyImage(getBaseContext(), imageBounds);
                }
            });

            // True reports a successful decode; the sticker itself is added later, when the posted
            // runnable runs on the UI thread.
            return true;
        }
    }

    /*
     * Resize rect according to aspect ratio of bitmap.
     */
    private RectF fitRectToAspect(Bitmap bitmap, RectF rect) {
        // Keeps the rect's center. A landscape bitmap keeps the height and sets the width to
        // height times the ratio; any other bitmap keeps the width and sets the height. A 400x200
        // bitmap with a 100x100 rect centered at (50, 50) gives (-50, 0, 150, 100), and a square
        // bitmap leaves the rect unchanged.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            float height = rect.height();
            float width = height * aspectRatio;
            float x1 = rect.centerX() - width / 2;
            float x2 = rect.centerX() + width / 2;
            float y1 = rect.centerY() - height / 2;
            float y2 = rect.centerY() + height / 2;
            rect.set(x1, y1, x2, y2);
        } else {
            float aspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
            float width = rect.width();
            float height = width * aspectRatio;
            float x1 = rect.centerX() - width / 2;
            float x2 = rect.centerX() + width / 2;
            float y1 = rect.centerY() - height / 2;
            float y2 = rect.centerY() + height / 2;
            rect.set(x1, y1, x2, y2);
        }
        return rect;
    }

    /**
     * Calculate spot position on image canvas.
     */
    public RectF mapRectToCanvas(Point screenSize, RectF frameRectScreen) {
        RectF rect = new RectF();

        Bitmap imageBitmap = drawView.getBitmap();

        float screenWidth = screenSize.x;
        float screenHeight = screenSize.y;
        int imageHeight = imageBitmap.getHeight();
        int imageWidth = imageBitmap.getWidth();
        // The drawn image size is the screen size less twice the top and left insets of
        // imageBounds, which treats the image as centered with equal margins on both sides.
        int bitmapHeight = (int) (screenHeight - 2 * drawView.imageBounds.top);
        int bitmapWidth = (int) (screenWidth - 2 * drawView.imageBounds.left);

        // Calculate ratios to scale imageBitmap on screen
        float ratioHeight = bitmapHeight * 1.0f / imageHeight;
        float ratioWidth = bitmapWidth * 1.0f / imageWidth;

        // Scale spot position to imageBitmap
        float left = frameRectScreen.left * ratioWidth + drawView.imageBounds.left;
        float right = frameRectScreen.right * ratioWidth + drawView.imageBounds.right;
        float top = frameRectScreen.top * ratioHeight + drawView.imageBounds.top;
        float bottom = frameRectScreen.bottom * ratioHeight + drawView.imageBounds.bottom;
        rect.set(left, top, right, bottom);

        return rect;
    }

    //method called on selecting drawing style/brush for drawing
    @Override
    public void onDrawingObjectSelected(Object object) {
        // A null object keeps the previous brush. The values are copied into drawSettings so the
        // next toggleDrawPopup opens with them.
        if (object != null) {
            drawView.setDrawingObject(object);
            drawingAttributes = (DrawingAttributes) object;
            brushSize = drawingAttributes.getBrushSize();
            brushOpacity = drawingAttributes.getBrushOpacity();
            brushHardness = (int) drawingAttributes.getBrushHardness();
            brushFlow = drawingAttributes.getBrushFlow();
            brushSpacing = drawingAttributes.getBrushSpacing();
            drawSettings = new DrawSettings();
            drawSettings.setBrushSize(brushSize);
            drawSettings.setBrushOpacity(brushOpacity);
            drawSettings.setBrushHardness(brushHardness);
            drawSettings.setBrushFlow(brushFlow);
            drawSettings.setBrushSpacing(brushSpacing);
        }
        // The color panel stops taking clicks after any brush pick, including a null one.
        colorLayout.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.tv_addtext): {
                drawView.setFreHandDrawMode(false);

                Intent i = new Intent(this, TextArtLibActivity.class);
                // Colors and font choices are turned off in the text screen, which receives this
                // screen's back and done icons.
                i.putExtra(TextArtExtras.EXTRA_SHOW_COLORS, false);
                i.putExtra(TextArtExtras.EXTRA_BACK_BUTTON_ICON, R.drawable.ic_arrow_back_black_24dp);
                i.putExtra(TextArtExtras.EXTRA_DONE_BUTTON_ICON, R.drawable.btn_done_normal);
                i.putExtra(TextArtExtras.EXTRA_SHOW_FONTS, false);
                i.putExtra(TextArtExtras.KEY_TEXT_ART_INDEX, textArtIndex);
                // Asks the text screen to return a rendered image; its path comes back as
                // "textimgurl" under textArtRequestCode.
                i.putExtra(TextArtExtras.KEY_RETURN_IMAGE, true);
                startActivityForResult(i, textArtRequestCode);
                break;
            }
            case (R.id.tv_drawonimage): {
                // The shape panel closes and freehand mode turns on; toggleDrawPopup then shows or
                // hides the brush popup.
                shapeLayout.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(true);
                toggleDrawPopup();
                break;
            }

            case (R.id.tv_save): {
                drawView.setFreHandDrawMode(false);
                shapeLayout.setVisibility(View.GONE);
                // Only an EditableSticker, a picture in a spot or a collage picture, counts.
                // Stickers or text alone lead to the toast below instead of a save.
                boolean imagesPresent = false;
                if (drawView.getImages().size() > 0) {
                    for (int i = 0; i < drawView.getImages().size(); i++) {
                        Object image = drawView.getImages().get(i);
                        if (image instanceof EditableSticker) {
                            imagesPresent = true;
                            break;
                        }
                    }
                }
                if (!imagesPresent) {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                } else {
                    // Add buttons are hidden only around the synchronous capture so they do
                    // not appear in the saved image, then restored.
                    drawView.hideButtons = true;
                    Bitmap bm = captureDrawView();
                    drawView.hideButtons = false;
                    // Save file
                    try {
                        saveImageAsync(bm);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, getString(R.string.text_unable_to_save_frame_check_disk_space), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Show or hide the drawing popup.
     */
    public void toggleDrawPopup() {
        // Initial color comes from ColorPreferences; drawSettings stays null until a brush has
        // been chosen.
        // A popup that is showing is kept, so that this tap hides it.
        if (drawPopup == null || !drawPopup.isShowing())
            drawPopup = new DrawPopup(this, ColorPreferences.getColor(this), true, new DrawPopup.DrawPopupListener() {
                @Override
                public void onColorSelected(DrawPopup drawPopup, int color) {
                    // The picked color is stored in preferences, and the next popup reads its
                    // initial color from there.
                    ColorPreferences.setColor(EditScreen.this, color);
                    colorLayout.setClickable(false);
                }

                @Override
                public void onPopupClosed(DrawPopup drawPopup) {
                    colorLayout.setClickable(false);
                }
            }, this, drawSettings);

        // Hiding removes the same popupView that showing added, so popupView must stay tied to the
        // popup currently shown.
        if (drawPopup.isShowing()) {
            colorLayout.removeView(popupView);
            drawPopup.dismiss();
        } else {
            popupView = drawPopup.getView();
            colorLayout.setClickable(true);
            colorLayout.addView(popupView);
            drawPopup.show();
        }
    }

    /**
     * Draws the DrawView into a new bitmap of the view's current size; a 1080x1600 view needs 1080
     * * 1600 * 4 = 6,912,000 bytes in ARGB_8888. It runs on the UI thread, between the hideButtons
     * toggles in onClick.
     */
    private Bitmap captureDrawView() {
        int height = drawView.getHeight();
        int width = drawView.getWidth();
        // ARGB_8888 keeps transparency, which cropToContent relies on to find the drawn area.
        Bitmap imageCapture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageCapture);
        drawView.draw(canvas);
        return imageCapture;
    }

    private void saveImageAsync(Bitmap bitmap) throws FileNotFoundException {
        new SaveImageTask(bitmap).execute();
    }

    /**
     * Shows savingDialog, then crops and writes the capture off the UI thread, and on completion
     * dismisses the dialog, reports the outcome and recycles the bitmap it holds. The saved flag
     * carries the result from doInBackground to onPostExecute.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        boolean saved = false;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            savingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A recycled capture is skipped; saved stays false, so the failure toast appears.
            if (bitmap.isRecycled()) {
                return null;
            }
            // Cropping reads every pixel, so it runs here rather than on the UI thread; the field
            // is replaced by the cropped bitmap, which is what gets written and later recycled.
            bitmap = cropToContent(bitmap);
            saved = saveBitmapToGallery(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            savingDialog.dismiss();
            if (saved) {
                Toast.makeText(EditScreen.this, getString(R.string.text_wild_animal_successfully_saved_to_gallery), Toast.LENGTH_LONG).show();
                if (AdHelper.isAdAvailable(getApplication()))
                    AdHelper.showAd();
            } else {
                Toast.makeText(EditScreen.this, getString(R.string.text_unable_to_save_frame_check_disk_space), Toast.LENGTH_LONG).show();
            }
            // Recycled only after the write and the toasts, once nothing still reads it.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Writes the bitmap into the folder from getSaveFolder and registers it with the media store;
     * any exception on the way returns false.
     */
    private boolean saveBitmapToGallery(Bitmap bitmap) {
        File storageDir = getSaveFolder();

        if (!storageDir.exists())
            storageDir.mkdirs();

        // The name is the app name followed by the current time in milliseconds, so saves made in
        // different milliseconds get different names.
        String imageFileName = getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";

        File imageFile = new File(storageDir, imageFileName);
        try {
            ContentValues values = new ContentValues();
            OutputStream fos;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q the media store takes no file path: the image is registered by
                // name, type and folder below the storage root (the public folders' parent), and
                // written through its row.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // The relative path is storageDir taken relative to the DCIM folder's parent: with
                // DCIM at root/DCIM and storageDir at root/DCIM/Camera, it is "DCIM/Camera/".
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toURI().relativize(storageDir.toURI()).getPath());
                fos = getContentResolver().openOutputStream(getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            } else
                fos = new FileOutputStream(imageFile);
            // Quality 100 is the least lossy JPEG setting; JPEG has no alpha channel, so
            // transparent pixels left after cropping are not stored as transparent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Register the image with the media store
                // The file path and its modified time are registered so gallery apps list the image.
                values.put(MediaStore.Images.Media.DATA, imageFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, imageFile.lastModified());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            // Notify observers of the saved file's uri
            Uri uri = CustomProvider.getUriForFile(imageFile);
            getContentResolver().notifyChange(uri, null);
            return true;

        } catch (Exception e) {
            // The failure reaches onPostExecute as saved being false and shows the disk-space
            // toast.
            return false;
        }
    }

    /**
     * Get the camera folder, else the DCIM folder with the most files, else the pictures folder.
     */
    public File getSaveFolder() {

        // The Camera folder under DCIM wins when it exists as a directory.
        File dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File storageDirectory = new File(dcimDirectory, "Camera");
        if (storageDirectory.exists() && storageDirectory.isDirectory()) {
            return storageDirectory;
        } else {
            File[] dirs = dcimDirectory.listFiles();
            int filesLength = 0;
            File selectedFile = null;
            if (dirs != null && dirs.length > 0) {
                for (File folder : dirs) {
                    // A subfolder qualifies only with more files than the best so far, and the two
                    // folder names listed below are skipped in any letter case. The strict
                    // comparison keeps the first of equal counts, so counts 5, 12, 12 pick the
                    // second folder, and empty folders are never picked.
                    if (folder.isDirectory() && folder.listFiles().length > filesLength) {
                        if (!folder.getName().equalsIgnoreCase(".thumbnails") && !folder.getName().equalsIgnoreCase("Facebook")) {
                            filesLength = folder.listFiles().length;
                            selectedFile = folder;
                        }
                    }
                }
            }
            if (selectedFile != null)
                return selectedFile;

        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Crop image to draw content area.
     */
    private Bitmap cropToContent(Bitmap image) {
        // The bounds start inverted, left at the width and right at 0, so the first
        // non-transparent pixel sets all four.
        int left = image.getWidth();
        int right = 0;
        int top = image.getHeight();
        int bottom = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Only a pixel equal to Color.TRANSPARENT, all 32 bits zero, counts as empty;
                // every pixel is read one by one through getPixel.
                if (image.getPixel(x, y) != Color.TRANSPARENT) {
                    if (top > y)
                        top = y;
                    if (bottom < y)
                        bottom = y;
                    if (left > x)
                        left = x;
                    if (right < x)
                        right = x;
                }
            }
        }
        // The bounds are inclusive, so content spanning x 40 to 1039 gives a width of 1000. With
        // no content, right stays 0 and left stays the width w, giving 0 - w + 1, at most 0, so
        // the uncropped image is returned.
        int width = right - left + 1;
        int height = bottom - top + 1;
        if (width > 0 && height > 0) {
            return Bitmap.createBitmap(image, left, top, width, height);
        } else {
            return image;
        }
    }

    @Override
    protected void onDestroy() {
        // The text, color, style and brush preferences are reset when the screen is destroyed, so
        // the next editing session starts from these values.
        AppPreferences.setDefaultText(this, "Samplesoft");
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

    //helper method to load bitmap from resources
    private Bitmap loadBitmapResource(int resourceId, boolean scaled) {
        BitmapFactory.Options options;
        Bitmap stickerBitmap = null;
        try {
            options = new BitmapFactory.Options();
            options.inDither = true;
            // RGB_565 uses two bytes per pixel and has no alpha; inScaled false skips density
            // scaling, so the bitmap keeps the resource's pixel size.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled)
                options.inScaled = true;
            else
                options.inScaled = false;
            // Any exception during the decode is swallowed and null is returned; decodeResource
            // can also return null on its own.
            stickerBitmap = BitmapFactory.decodeResource(this.getResources(), resourceId, options);
        } catch (Exception ex) {

        }
        return stickerBitmap;
    }

    /**
     * Add the spot bitmap to the draw view once per frame spot.
     */
    private void addFrameLayers(Bitmap bitmap) {
        // addFrameStickers is called once per spot with the same bitmap and frameItem; the loop
        // index is not passed, so three spots mean three identical calls.
        for (int i = 0; i < frameItem.getSpots().size(); i++) {
            drawView.addFrameStickers(bitmap, frameItem);
        }
    }

    /**
     * Each shape handler acts only when a different shape is chosen: it records the shape, hides
     * the panel and runs FrameLoadTask again, which rebuilds frameItem and renders the spot layer
     * in that shape. The heart, star and rectangle handlers below follow the same pattern.
     */
    public void onCircleClick(View v) {
        if (shapeResId != R.drawable.circle) {
            shapeResId = R.drawable.circle;
            shapeLayout.setVisibility(View.GONE);
            new FrameLoadTask().execute(frameIndex);
        }

    }

    public void onHeartClick(View v) {
        if (shapeResId != R.drawable.heart) {
            shapeResId = R.drawable.heart;
            shapeLayout.setVisibility(View.GONE);
            new FrameLoadTask().execute(frameIndex);
        }

    }

    public void onStarClick(View v) {
        if (shapeResId != R.drawable.star) {
            shapeResId = R.drawable.star;
            shapeLayout.setVisibility(View.GONE);
            new FrameLoadTask().execute(frameIndex);
        }
    }

    public void onRectangleClick(View v) {
        if (shapeResId != R.drawable.rectangle) {
            shapeResId = R.drawable.rectangle;
            shapeLayout.setVisibility(View.GONE);
            new FrameLoadTask().execute(frameIndex);
        }
    }

    /**
     * Request code 1 returns one picture path, handled as case 1 in onActivityResult; the collage
     * flag is passed on to the gallery.
     */
    private void openGallery() {
        shapeLayout.setVisibility(View.GONE);
        Intent intent = new Intent(EditScreen.this, GalleryTabActivity.class);
        intent.putExtra("editScreen", true);
        intent.putExtra("isCollage", isCollage);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onButtonClick(int group, int position) {
        // The group is ignored. position is stored because the gallery result arrives in a later
        // callback, and placeImageInFrame reads it there as a one-based spot number.
        selectedSpot = position;
        openGallery();
    }

    @Override
    public void onTap(final Object item, final DragHelper.TouchEvent touchEvent) {
        // A null item shows nothing. For the three sticker kinds the dialog lists the Options
        // array, and only the first option, removal, does anything.
        if (item != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.text_choose_your_option));

            if (item instanceof EditableSticker) {
                builder.setItems(getResources().getStringArray(R.array.Options), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            // remove image from drawview
                            drawView.removeImage(item);
                            //if image present at the frame spot then reset image at the spot
                            if (item instanceof EditableSticker) {
                                // Removing a picture from a spot brings back that spot's add
                                // button, found from where the tap landed.
                                restoreSpotButton(touchEvent);
                            }
                            drawView.invalidate();
                        }
                    }
                });
            } else if (item instanceof BitmapSticker) {
                builder.setItems(getResources().getStringArray(R.array.Options), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // remove image from drawview
                            drawView.removeImage(item);
                            drawView.invalidate();
                        }
                    }
                });
            } else if (item instanceof TextSticker) {
                builder.setItems(getResources().getStringArray(R.array.Options), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            drawView.removeImage(item);
                            if (item instanceof TextSticker) {
                                drawView.invalidate();
                            }
                        }
                    }
                });
            }
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    /**
     * Walks the frame rects in order and shows the button of the first spot whose area contains
     * the touch point; when no area contains it, no button is shown.
     */
    private void restoreSpotButton(DragHelper.TouchEvent touchEvent) {
        float[][] points = getFramePoints();
        for (int j = 0; j < frameItem.getRects().size(); j++) {
            float centerX = points[j][0];
            float centerY = points[j][1];
            // The center comes from getFramePoints and the size from the rect scaled by
            // ImageUtils.scale; the resulting rect is then mapped to canvas coordinates.
            float frameW = frameItem.getRects().get(j).width() * ImageUtils.scale;
            float frameH = frameItem.getRects().get(j).height() * ImageUtils.scale;
            RectF frameRect = new RectF(centerX - frameW / 2, centerY - frameH / 2, centerX + frameW / 2, centerY + frameH / 2);
            RectF mappedRect = mapRectToCanvas(screenSize, frameRect);
            // Bounds that the DrawView reports for the spot take precedence over the computed
            // rect.
            RectF rect = drawView.getItemBounds(j);
            if (rect != null)
                mappedRect = rect;
            if (mappedRect.contains(touchEvent.getX(), touchEvent.getY())) {
                drawView.showButton(j);
                break;
            }
        }
    }

    /**
     * Get the center of each frame spot together with the frame's width and height.
     * All points are relative to frameItem dimensions.
     */
    public static float[][] getFramePoints() {
        // One row per frame rect: center x, center y, frame width and frame height.
        float[][] points = new float[frameItem.getRects().size()][4];
        // Rows follow the rect list but read spots by the same index, so spots needs at least as
        // many entries as rects; columns 2 and 3 repeat the whole frame's size in every row.
        for (int i = 0; i < frameItem.getRects().size(); i++) {
            points[i][0] = frameItem.getSpots().get(i).getCenterX();
            points[i][1] = frameItem.getSpots().get(i).getCenterY();
            points[i][2] = frameItem.getWidth();
            points[i][3] = frameItem.getHeight();
        }
        return points;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // frameBitmap is set before FrameLoadTask starts because the task reads its size in the
        // background.
        if (bitmap != null) {
            frameBitmap = bitmap;
            Bitmap spotBitmap = loadBitmapResource(R.drawable.btn_add_normal, false);
            // Get frameItem for frame index only if not loaded
            if (frameIndex == -1) {
                frameItem = FrameFactory.buildSingleFrame(EditScreen.this, bitmap.getWidth(), bitmap.getHeight(), frameUrl, isCollage);
            }
            new FrameLoadTask().execute(frameIndex);
            drawView.setButtonImage(buttonGroup, spotBitmap, screenSize);
        } else {
            // A null bitmap closes the screen, since there is no frame to edit.
            finish();
        }
    }

    /**
     * The Integer argument is ignored; when the task runs it reads frameIndex, isCollage,
     * frameUrl, frameBitmap and shapeResId from the activity.
     */
    private class FrameLoadTask extends AsyncTask<Integer, Void, Bitmap> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditScreen.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.text_frame_creating));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // frameItem is rebuilt on every run, so each shape change starts from a fresh frame;
            // -1 builds a single frame sized to frameBitmap.
            if (frameIndex == -1) {
                frameItem = FrameFactory.buildSingleFrame(EditScreen.this, frameBitmap.getWidth(), frameBitmap.getHeight(), frameUrl, isCollage);
            } else if (isCollage) {
                frameItem = FrameFactory.buildFrames(EditScreen.this, 2).get(frameIndex);
            } else {
                frameItem = FrameFactory.buildFrames(EditScreen.this, 1).get(frameIndex);
            }
            // The spot layer is rendered at frameBitmap's pixel size with the clip shape
            // shapeResId, and the frame's own width and height are passed along.
            return ImageUtils.renderSpotFrame(getBaseContext(), frameItem.getSpots(), frameBitmap.getWidth(), frameBitmap.getHeight(),
                    shapeResId, frameItem.getWidth(), frameItem.getHeight());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null render leaves the view unchanged; the dialog is dismissed either way.
            if (bitmap != null) {
                drawView.setBackgroundBitmap(frameBitmap);
                addFrameLayers(bitmap);
                drawView.invalidate();
            }
            progressDialog.dismiss();
            super.onPostExecute(bitmap);
        }

    }

    // Load Collage if selected from Gallery Activity
    class CollageLoadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            collageDialog = new ProgressDialog(EditScreen.this);
            collageDialog.setCancelable(false);
            collageDialog.setMessage(getString(R.string.text_loading));
            collageDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return loadCollageInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCollageLoaded(result);
        }

        /**
         * Load collage images in background
         */
        protected Integer loadCollageInBackground(Void... params) {
            // Null imagePaths adds nothing and still returns 1, which counts as success.
            if (imagePaths != null) {
                try {
                    Resources res = EditScreen.this.getResources();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        Bitmap bitmap;
                        if (i < imagePaths.size()) {
                            // Each picture is decoded with a 300 by 300 target.
                            bitmap = BitmapLoader.decodeSampled(EditScreen.this.getBaseContext(),
                                    imagePaths.get(i), 300, 300);
                        } else {
                            bitmap = null;
                        }

                        // Collage stickers are not zoomable and draw a border, unlike the spot
                        // pictures placed in placeImageInFrame.
                        EditableSticker sticker = new EditableSticker(bitmap, res);
                        sticker.setPath(imagePaths.get(i));
                        sticker.setZoomable(false);
                        sticker.setDrawBorder(true);

                        // The view is changed on the UI thread, which draws it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                drawView.addImage(sticker);
                                drawView.applyImage(EditScreen.this.getBaseContext(), null);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any exception stops the loop, keeps the stickers already posted and returns
                    // 0.
                    Log.v("ERROR", ex.toString());
                    return 0;
                }
            }
            return 1;
        }

        protected void onCollageLoaded(Integer result) {

            if (collageDialog != null) {
                collageDialog.dismiss();
            }

            // A result of 0 shows a toast and closes the screen; otherwise the view is redrawn.
            if (result == 0) {
                Toast.makeText(EditScreen.this, getString(R.string.text_unable_to_create_collage), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                drawView.invalidate();
            }
        }
    }
}
