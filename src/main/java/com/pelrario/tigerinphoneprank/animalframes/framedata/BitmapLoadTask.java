/*
 * Loads one image URI off the main thread through the shared ImageLoader and passes the bitmap to
 * a BitmapLoadListener on the main thread. Unless the task is silent, onPreExecute shows a
 * non-cancellable spinner, and deliverResult dismisses it before notifying the listener.
 */
package com.pelrario.tigerinphoneprank.animalframes.framedata;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.animalframes.FrameCallbacks;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

    Context context;
    String uri;
    ProgressDialog progressDialog;
    FrameCallbacks.BitmapLoadListener listener;
    /**
     * Silent tasks show no dialog and, when loading fails, never call the listener.
     */
    boolean silent;

    public BitmapLoadTask(Context ctx, String uri, FrameCallbacks.BitmapLoadListener listener, boolean silent) {
        super();
        this.context = ctx;
        this.uri=uri;
        this.listener=listener;
        this.silent=silent;
    }

    @Override
    protected void onPreExecute() {

        if(!silent){
        progressDialog=new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.text_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        }
    }
    
    @Override
    protected Bitmap doInBackground(Void... params) {

        try {
        	// This is a blocking load, which is acceptable because doInBackground runs off the UI
        	// thread. Any exception becomes a null result.
        	return ImageLoader.getInstance().loadImageSync(uri);

        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(result);
    }

    /**
     * On null, a non-silent task shows a toast and then passes null to the listener, so its
     * listener has to accept null. A silent task drops the failure.
     */
    protected void deliverResult(Bitmap result) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        if (result!=null) {

            listener.onBitmapLoaded(result);

        } else {
            if(!silent){
                Toast.makeText(context, context.getString(R.string.text_please_check_internet_connection), Toast.LENGTH_LONG).show();
                listener.onBitmapLoaded(result);
            }
        }
    }

}
