/*
 * A dialog without a title that shows preview bitmaps of nodes in a horizontal Gallery. Every
 * constructor calls init, which sets up the window, inflates the layout and attaches an
 * ImageAdapter to the gallery. setNodes then turns nodes into bitmaps through NodeBuilder and
 * hands them to that adapter, which draws each one as a 48 by 48 image.
 */
package com.ixberen.mobile.android.not_used;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;

import java.util.Vector;

public class ImagePreviewDialog extends Dialog {
	
	private static String TAG = "ImagePreviewDialog";

	public class ImageAdapter extends BaseAdapter {
	    private Context mContext;
	    private Bitmap[] mImageIds = new Bitmap[30];

	    public ImageAdapter(Context c) {
	        mContext = c;
	    }
	    
	    public void setImageIds(Bitmap[] imageIDs) {
	    	mImageIds = imageIDs;
	    	notifyDataSetChanged();
	    }

	    public int getCount() {
	        return mImageIds.length;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Builds a new ImageView on each call rather than reusing convertView, and stretches the
	     * bitmap to a fixed 48 by 48 cell.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView i = new ImageView(mContext);
	            i.setImageBitmap(mImageIds[position]);
	        i.setScaleType(ImageView.ScaleType.FIT_XY);
	        i.setLayoutParams(new Gallery.LayoutParams(48, 48));
				return i;
	    }
	    
	    public float getAlpha(boolean hasFocus, int offset) {
	        // Fades by 0.2 for each step away from the centre item and clamps at zero. Offset 0
	        // gives 1.0, offset 2 gives 0.6, and offset 5 or more gives 0.
	        return Math.max(0, 1.0f - 0.2f * Math.abs(offset));
	    }

	    public float getScale(boolean focused, int offset) {
	        // Uses the same falloff as getAlpha.
	        return Math.max(0, 1.0f - 0.2f * Math.abs(offset));
	    }

	}

	private ImageAdapter imageAdapter;
	
	Node[] nodes;
	
	public Node[] getNodes() {
		return nodes;
	}

	public void setNodes(Node[] nodes) {
		Vector<Bitmap> filteredNodes = new Vector<Bitmap>();
		// Nodes without a preview are dropped, so adapter positions need not match the indices of
		// the given array.
		for (int f = 0; f < nodes.length; f++) {
			Bitmap preview = NodeBuilder.getNodePreview(nodes[f], getContext());
			if (preview != null) {
				filteredNodes.add(preview);
			}
		}
		TLog.info(TAG, "Length: " + filteredNodes.size());
		imageAdapter.setImageIds(
				filteredNodes.toArray(new Bitmap[filteredNodes.size()])
		);
		imageAdapter.notifyDataSetChanged();
	}

	public ImagePreviewDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public ImagePreviewDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public ImagePreviewDialog(Context context) {
		super(context);
		init();
	}
	
	void init() {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable c = getContext().getResources().getDrawable(R.drawable.dialog_back);
		// An alpha of 200 out of 255 leaves the dialog background partly see-through.
		c.setAlpha(200);
		getWindow().setBackgroundDrawable(c);
		setCancelable(true);
		setContentView(R.layout.image_album_dialog_layout);
		Gallery gallery = (Gallery) findViewById(R.id.imagePreviewGallery);
		imageAdapter = new ImageAdapter(getContext());
		gallery.setAdapter(imageAdapter);
	}

}
