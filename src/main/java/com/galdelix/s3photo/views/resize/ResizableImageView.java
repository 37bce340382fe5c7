/*
 * Shows an image with a crop-rectangle drawable painted over it, inset from the view's edges; each
 * draw paints the image, then refits and paints the frame.
 */
package com.galdelix.s3photo.views.resize;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galdelix.s3photo.R;

public class ResizableImageView extends ImageView {
	
	private Drawable drawable;
	private Context context;
	
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Loaded once here and reused on every draw; only its bounds change afterwards.
        drawable = context.getResources().getDrawable(R.drawable.crop_rectangle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn first so the frame lands on top of the image.
        super.onDraw(canvas);
        // Bounds are recomputed on every draw so the frame follows size changes; a 200x100 view
        // gives (10,10) to (190,90).
        drawable.setBounds(getResizeRect());
        drawable.draw(canvas);
    }
    
    private void calculateRegion() {
    	
    	WallpaperManager wpm = WallpaperManager.getInstance(context);
    	int minHeight = wpm.getDesiredMinimumHeight();
    	int minWidth = wpm.getDesiredMinimumWidth();
    	
    	
    	
    }
    
    // Crop frame inset by 10 pixels on every side of the view
    private Rect getResizeRect() {
    	return new Rect(10, 10, getWidth() - 10, getHeight() - 10);
    }
}
