/*
 * Builds and binds one horizontal list row for a Node: an icon container holding an IconView, a
 * small completeness marker, a weighted text block (RowAttributes), a notifications strip, and a
 * checkbox when the row is in multiple-selection mode. Every constructor funnels into init, which
 * must assign nodeStyle before building children because the background and text styling read it,
 * and which calls setNode last when a node is given. setNode loads the icon (cached bitmap, or
 * resource icon plus an asynchronous thumbnail via the shared ThumbLoader), then picks accessories
 * by node type, and for reachable peers starts a background thread whose result is posted back
 * through viewHandler. Static state is shared by all rows: the ThumbLoader, the lazily built
 * button STYLE, the action-down flag and the IconResourceCache singleton. Deferred callbacks
 * compare the row's current node with the one they were created for, so a row rebound to another
 * node ignores stale results.
 */
package com.ixberen.mobile.android;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.NetworkConnectivity;
import com.ixberen.client.api.NetworkMode;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.icon.IconView;
import com.ixberen.mobile.android.icon.ImageCache;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.thumb.ThumbLoader;
import com.ixberen.mobile.android.values.CONST;
import com.ixberen.mobile.android.values.DialogConstants;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.apache.commons.io.FilenameUtils;

public class NodeView extends LinearLayout {
	
	/**
	 * Shared by all rows; the wake long-click handler clears it after opening its confirmation
	 * dialog.
	 */
	static boolean isActionDownValid;
	/**
	 * One loader serves every row; loadThumbIcon hands it each node whose hasThumb flag is set,
	 * together with the requesting row.
	 */
	static ThumbLoader thumbLoader = new ThumbLoader();	
	public static TButton2.Style STYLE = null;
	public static NodeView lastSelected = null;

	/**
	 * Style values read at several points: init uses iconSize, background and the animation
	 * fields; RowAttributes.setStyles parses the color strings with Color.parseColor, so
	 * labelColor must be a valid color; loadThumbIcon reads iconWithBackground; setNode reads
	 * showDetailsAndNotifications. setStyles applies fixed sizes of 15 and 11 rather than textSize
	 * and detailsSize.
	 */
	public static class NodeStyle {
		/**
		 * Zero means no background resource, in which case setNormalBackground clears the row
		 * background.
		 */
		public int background;
		/**
		 * A value of 96 gives an 80 DIP icon container and anything else 60 DIP; the value is also
		 * part of the icon cache key, e.g. "pdf_48".
		 */
		public int			iconSize;
		public int 			detailsIcon = R.drawable.see_ico;
		public boolean 		iconWithBackground = true;
		public boolean		showDetailsAndNotifications;						
		public String		labelColor;
		public boolean		useAnimation;
		public int			animStartOffset;
				
		public Drawable		normalBG;
		public Drawable		highlightedBG;
		public Drawable		selectedBG;
		public String		descriptionColor;
		public String		shadowColor;
		public int			textSize=15;
		public int			detailsSize=11;
		public int			textTypeface=Typeface.BOLD;
		
		/**
		 * getDefaultStyle sets this to pixelsToDIP(context, 60); no other code here reads it.
		 */
		private int			lineHeight;
		public int getLineHeight() {
			return lineHeight;
		}

		public void setLineHeight(int lineHeight) {
			this.lineHeight = lineHeight;
		}
	}
	
	public static class DefaultIconAction {
		/**
		 * Only FILE nodes are routed: without a gdataID the create dialog is shown, otherwise the
		 * open dialog; other node types do nothing.
		 */
		public static void routeEvent(Node node, NavigatorInterface activity) {						
			if (node.type == Node.FILE) {
				if (node.gdataID==null)
					activity.showDialog(DialogConstants.GDOCS_CREATE_DIALOG);
				else				
					activity.showDialog(DialogConstants.GDOCS_OPEN_DIALOG);
			}					
		}
	}

	/**
	 * Process-wide map from "extension_iconSize" to a drawable resource id, filled on demand by
	 * getIconImageResource. FilenameUtils.getExtension yields an empty string for names without an
	 * extension, so "README" at size 48 maps to the key "_48".
	 */
	public static class IconResourceCache extends Hashtable<String,Integer> {
		private static IconResourceCache instance;
		public static IconResourceCache getInstance() {
			if (instance==null) {
				instance = new IconResourceCache();
			}
			return instance;
		}
	}

	/**
	 * Right-hand strip of the row: notification icons stack in a lazily created vertical column,
	 * while controls such as the spinner or detail button are added beside it.
	 */
	private class NotificationsArea extends LinearLayout {
	
		LinearLayout subNotifications = null;
	
		public NotificationsArea(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		}
	
		/**
		 * Dropping the column reference makes the next addNotification build and attach a fresh
		 * column; otherwise icons would go into a layout that is no longer attached.
		 */
		@Override
		public void removeAllViews() {
			super.removeAllViews();
			subNotifications = null;
		}
	
		/**
		 * The first call creates the column and adds it to the strip; later calls just append
		 * icons to it. A null listener leaves the icon non-clickable.
		 */
		public void addNotification(int resid, View.OnClickListener clickListener) {
			if (subNotifications==null) {
				subNotifications = new LinearLayout(getContext());
				subNotifications.setOrientation(VERTICAL);
				subNotifications.setGravity(android.view.Gravity.CENTER);
				
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
				params.gravity = android.view.Gravity.RIGHT;
				params.setMargins(0, 1, 0, 1);
				addView(subNotifications,params);
			}
	
			ImageView buttonIcon = new ImageView(getContext());
			buttonIcon.setImageResource(resid);
			if (clickListener!=null) {
				buttonIcon.setOnClickListener(clickListener);
			}
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.gravity = android.view.Gravity.CENTER;
			params.setMargins(0, 1, 0, 1);
			subNotifications.addView(buttonIcon,params);
		}
	
	
		/**
		 * A control that already carries layout params keeps them (createFakeProgress sets 25x25);
		 * others get wrap-content params centered vertically.
		 */
		public void addControl(View control) {			
			if (control.getLayoutParams()==null) { // default
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.gravity = android.view.Gravity.CENTER_VERTICAL;
				addView(control,params);		
			} else {
				addView(control);
			}
		}	
	}

	/**
	 * Vertical text block: the label (at most two lines, middle ellipsis), the description, and a
	 * comments line that exists only for nodes with comments. It assigns the outer label,
	 * description and comments fields.
	 */
	private class RowAttributes extends LinearLayout {

		private LayoutParams defaultParams;

		RowAttributes(Context context) {
			super(context);
			setOrientation(VERTICAL);
			defaultParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			label = new TextView(context);
			label.setMaxLines(2);
			label.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			addView(label, defaultParams);
			description = new TextView(context);
			addView(description, defaultParams);
			setStyles();
		}

		/**
		 * The description color falls back to the label color and is written back into the shared
		 * nodeStyle. Shadows apply only when shadowColor is set. Comments are styled only when a
		 * node with comments is bound; during init the node is still null, so this branch is
		 * skipped there.
		 */
		void setStyles() {
			label.setTextSize(15);
			label.setTextColor(Color.parseColor(nodeStyle.labelColor));
			label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

			description.setTextSize(11);
			if (nodeStyle.descriptionColor==null)
				nodeStyle.descriptionColor=nodeStyle.labelColor; // default
			description.setTextColor(Color.parseColor(nodeStyle.descriptionColor));
			description.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

			if (nodeStyle.shadowColor!=null) {
				label.setShadowLayer(0.5f, 0f, 1f,
						Color.parseColor(nodeStyle.shadowColor));
				description.setShadowLayer(0.5f, 0f, 1f,
						Color.parseColor(nodeStyle.shadowColor));
			}

			if (node!=null && node.comments!=null) {
				comments.setTextSize(10);
				comments.setTextColor(Color.parseColor(nodeStyle.labelColor));
				comments.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
		}

		/**
		 * Formats a millisecond timestamp as a medium date and time in the default locale.
		 */
		String formatDate(long lastModified) {
			DateFormat dateFormat = DateFormat.getDateTimeInstance
					(DateFormat.MEDIUM, DateFormat.MEDIUM);
			return dateFormat.format(new Date(lastModified));
		}

		/**
		 * The old comments view is removed on every bind and a new one is built only when the node
		 * has comments. Comments longer than 35 characters are cut: a 40-character comment shows
		 * its first 35 characters plus "...", while exactly 35 are shown unchanged. With comments
		 * present the label switches to end ellipsis.
		 */
		void setData(Node node) {
			label.setText(node.name);
			description.setText(node.description);
			if (comments!=null) { // clear
				removeView(comments);
			}
			if (node.comments!=null) {
				comments =  new TextView(getContext());
				comments.setMaxLines(2);
				label.setEllipsize(TextUtils.TruncateAt.END);

				comments.setTextSize(10);
				comments.setTextColor(Color.parseColor(nodeStyle.labelColor));
				comments.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
				addView(comments, defaultParams);
				comments.setText(node.comments.length()>35 ? (node.comments.subSequence(0, 35)+"...") : node.comments );
			}
		}
	}

    private TextView label;
    public TextView comments;
    private View.OnClickListener networkDetailsButtonListener;
    private ImageView isCompleteStatusStatusImg;

    /**
     * Scales each axis independently to the icon container's current size, so the aspect ratio is
     * not kept: a 200x100 bitmap into a 60x60 container uses scales 0.3 and 0.6 and yields 60x60.
     * The container must already be measured for its size to be meaningful.
     */
    private Bitmap crop(Bitmap bitmapOrg) {    	     
        // Scale the bitmap to the size of the icon container
    	int width = bitmapOrg.getWidth(); 
    	int height = bitmapOrg.getHeight();
    	int newWidth = iconContainer.getWidth(); 
    	int newHeight = iconContainer.getHeight(); 
    	
        float widthScale = (float) (newWidth) / width;
        float heightScale = (float) (newHeight) / height;
        
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        
        Bitmap resizedBitmap = Bitmap.createBitmap(
                          bitmapOrg, 0, 0, width, height, matrix, true);
        
        return resizedBitmap;
    }
    
    /**
     * Created on the thread that constructs the view, normally the UI thread, so posted runnables
     * run there; setThumb and the peer-check thread both post through it.
     */
    Handler viewHandler = new Handler();
    
    /**
     * Posting lets callers on any thread deliver a bitmap; the bitmap must be non-null because the
     * runnable reads its size for the log line before setting it.
     */
    public void setThumb(final Bitmap b) {
        viewHandler.post(new Runnable() {
        	@Override
        	public void run() {
        		TLog.error("NodView:setThumb",b.getWidth()+","+b.getHeight());
        		icon.setImageBitmap(b);
        	}
        });
    	
	}

	public IconView icon;
    private TextView description;
    public Node node;
    private RowAttributes attrs;
    private final String TAG = "NodeView";
    protected CheckBox selectionBox;
    private ImageButton detailButton;
    protected NavigatorInterface iNav;
    private View.OnClickListener clickActionListener;
    /**
     * Mirrors the checkbox state and is what the isSelected override returns.
     */
    private boolean isSelected;
    private float decreaseFontFactor = 0;
	private boolean isMultiple = false;
	private String textColor = "#414141";
	private NotificationsArea notifications;
    protected NodeStyle nodeStyle=null;

	public LinearLayout iconContainer;

	/**
	 * The two context-only constructors leave iNav null; only the NavigatorInterface constructors
	 * set it, and the detail-button and peer handlers call it.
	 */
	public NodeView(Context context) {
                super(context);
                init(null,false,getDefaultStyle(context));
        }

        public NodeView(Context context, AttributeSet attrs) {
                super(context, attrs);
                init(null,false,getDefaultStyle(context));
        }

        public NodeView(NavigatorInterface activity, Node node, boolean multiple) {
                super(activity.getContext());
                this.iNav = activity;
                init(node,multiple,getDefaultStyle(getContext()));
        }

        public NodeView(NavigatorInterface activity, Node node, boolean multiple,NodeStyle nodeStyle) {
            super(activity.getContext());
            this.iNav = activity;
            init(node,multiple,nodeStyle);
     }

	/**
	 * Dark label, grey description, translucent white shadow, icon size 48 (hence a 60 DIP
	 * container), details and notifications on, background 0, no animation.
	 */
	public static NodeStyle getDefaultStyle(Context context) {
	     NodeStyle nd = new NodeStyle();
	     nd.labelColor = "#101010";
		 nd.descriptionColor = "#505050";
	     nd.iconSize = 48;
	     nd.useAnimation = false;
	     nd.animStartOffset = 0;

	     nd.setLineHeight(CONST.pixelsToDIP(context, 60));
	     nd.shadowColor = "#80ffffff";
	     nd.showDetailsAndNotifications = true;
	     return nd;
	}

	/**
	 * Re-applies text colors and shadows at once; the icon size and background chosen in init are
	 * not recomputed.
	 */
	public void setNodeStyle(NodeStyle style) {
		this.nodeStyle = style;
		attrs.setStyles();
	}
        
    public void shake() {
    	icon.shake();
    }
                
        /**
         * Only the detail button is animated, and it exists only after setNode created one, which
         * is why init calls this after setNode. Offsets are in milliseconds: a start offset of 200
         * starts the fade after 800 ms.
         */
        void configAnimations(int animStartOffset) {
                        int fadeStartDelay = 600;
                   
                        if (detailButton!=null) {
                                Animation detailAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_detail_button);
                                detailAnim.setStartOffset(animStartOffset+fadeStartDelay);
                                detailButton.setAnimation(detailAnim);
                        }                
    }        
    
    /**
     * Both margin helpers cast the icon's layout params, so the icon must already be inside
     * iconContainer; this one sets all four margins to zero.
     */
    private void cleanIconMargins() {
            int margins = 0;
        
            LayoutParams iconParams = (LayoutParams) icon.getLayoutParams();
            iconParams.setMargins(margins, margins, margins, margins);
            iconContainer.updateViewLayout(icon, iconParams);
    }    
        
    /**
     * Restores 5 DIP margins on every side of the icon.
     */
    private void resetIconMargins() {
            int margins = CONST.pixelsToDIP(getContext(), 5);
            
            LayoutParams iconParams = (LayoutParams) icon.getLayoutParams();
            iconParams.setMargins(margins, margins, margins, margins);
            iconContainer.updateViewLayout(icon, iconParams);
    }
    
    /**
     * The steps keep an order: nodeStyle first, because setNormalBackground and the RowAttributes
     * constructor read it; children are then added left to right as icon container, status marker,
     * text block, notifications and optional checkbox; setNode runs before animation setup so a
     * detail button can be animated.
     */
    void init(final Node _node,boolean showCheckBox,NodeStyle nodeStyle) {    	    	
    	this.nodeStyle = nodeStyle;
        setOrientation(HORIZONTAL);
        isMultiple = showCheckBox;

        setPadding(1,0,1,0);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        setNormalBackground();            
        /*
         * Config. the icon view
         */        
        iconContainer = new LinearLayout(getContext());
        iconContainer.setPadding(0,0,0,0);        
        iconContainer.setGravity(android.view.Gravity.CENTER);
        
        // iconSize 96 gives 80, any other size gives 60; the value is converted to DIP for both
        // the container and the icon.
        int imageSize = nodeStyle.iconSize == 96 ? 80 : 60;
            
        LayoutParams iconContainerParams = new LayoutParams(CONST.pixelsToDIP(getContext(),imageSize),
        													CONST.pixelsToDIP(getContext(),imageSize));
        iconContainerParams.setMargins(0,0,0,0);
        addView(iconContainer,iconContainerParams);

		isCompleteStatusStatusImg = new ImageView(getContext());
		// The marker is 8x8 raw pixels, not converted to DIP like the icon container.
		addView(isCompleteStatusStatusImg, new LayoutParams(8,8));

        icon = new IconView(getContext().getApplicationContext(),false);
        icon.setPadding(0,0,0,0);

        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        setBaselineAligned(false);
        LayoutParams iconParams = new LayoutParams(CONST.pixelsToDIP(getContext(),imageSize),
        											CONST.pixelsToDIP(getContext(),imageSize));
        iconParams.gravity = android.view.Gravity.CENTER;
		iconContainer.addView(icon,iconParams);
		resetIconMargins();
		/*
		 * Configure attributes (textviews)
		 */
        attrs = new RowAttributes(getContext());        
        // Weight 1 lets the text block take whatever width the icon, marker and notifications
        // leave.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1f);
        params.setMargins(5, 1, 1, 1);
        addView(attrs, params);

        notifications = new NotificationsArea(getContext());        	        
        
        notifications.setGravity(android.view.Gravity.CENTER_VERTICAL);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        addView(notifications,params2);
        
        // In multiple mode the notifications strip is hidden and a checkbox takes its place at the
        // right end.
        if (!showCheckBox) {        	
        	notifications.setVisibility(VISIBLE);        		                
        } else {
        	notifications.setVisibility(GONE);
	        selectionBox = new CheckBox(getContext());
	        LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);		        
	        l.rightMargin = 3;
			addView(selectionBox,l);

			
			selectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {								
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {							
					// Uses the field node, not _node, so after a rebind the checkbox updates
					// whichever node is bound; the setChecked call in setNode also fires this
					// listener.
					node._isSelected = isChecked;
					isSelected = isChecked;																								
				}});
        
        }
        
        if (_node!=null)
		  setNode(_node);
        
        if (nodeStyle.useAnimation)
        	configAnimations(nodeStyle.animStartOffset);                                    
    }
    
    /**
     * A zero background in the style clears any background instead of loading a resource.
     */
    public void setNormalBackground() {
    	if (nodeStyle.background!=0)
            setBackgroundResource(nodeStyle.background);
    	else {
    		setBackgroundDrawable(null);    		
    	}
    }

	public void setSelectedBackground() {		
		Drawable selector = Shapes.getDefaultBackground(getResources(),true);
		setBackgroundDrawable(selector);
	}


	public void setHighlightedBackground() {
		Drawable selector = Shapes.getHighlightedBackground(getResources(), true);
		setBackgroundDrawable(selector);
	}
	
	/**
	 * Same drawable as the selected state but with alpha 70 of 255, so a dragged row appears
	 * faint.
	 */
	public void setMovingBackground() {
		Drawable selector = Shapes.getDefaultBackground(getResources(),true);
		selector.setAlpha(70);
		setBackgroundDrawable(selector);			
	}

	/**
	 * Each call lowers the factor by 0.1 times the argument; two calls with 1 leave it at -0.2.
	 */
	public void decreaseFontSize(int i) {                
        decreaseFontFactor -= 0.1f*i;        
    }

	/**
	 * Has no effect until setNode has created a detail button for the current node.
	 */
	public void setDetailsClickListener(View.OnClickListener listener) {
		if (detailButton != null) {
			detailButton.setOnClickListener(listener);
		}
	}
	
	public void	hideDetails() {	// hide the detail button		
		if (detailButton!=null) 			
			detailButton.setVisibility(View.GONE);
	}
        
        public void setNode(Node _node) {
                setNode(_node,true);
        }

        /**
         * Swaps the style without calling setStyles, so text colors stay those of the previous
         * style until setNodeStyle is called.
         */
        public void setNode(Node _node,NodeStyle style) {
                nodeStyle = style;
                setNode(_node,true);
        }

	/**
	 * An explicit imageResource on the node wins. File and network-file icons are looked up by
	 * extension and icon size, computed by NodeBuilder only on a cache miss and stored; other node
	 * types are computed on every call.
	 */
	private int getIconImageResource() {
		int imageResource;
		if (node.imageResource!=0)
			imageResource = node.imageResource;
		else {
			if (node.type==Node.FILE || node.type==Node.NETWORK_FILE) {
				// icons are cached by file extension and icon size
				String ext = FilenameUtils.getExtension(node.name)+"_"+nodeStyle.iconSize;
				Integer resId = IconResourceCache.getInstance().get(ext);
				if (resId==null) {
					resId = NodeBuilder.getIcon(node, nodeStyle.iconSize,getContext().getApplicationContext());
					IconResourceCache.getInstance().put(ext,resId);
				}
				imageResource = resId;
			} else {
				imageResource = NodeBuilder.getIcon(node, nodeStyle.iconSize,getContext().getApplicationContext());
			}
		}
		return imageResource;
	}

	/**
	 * A cached bitmap is shown through setThumb, which is posted and so applied later; otherwise
	 * the resource icon is set right away and a thumbnail is requested only when the node has one.
	 * The icon's background and padding are cleared so the image fills the container.
	 */
	private void loadThumbIcon(Node node) {		
		TLog.error(TAG," ->  load thumb "+node.name);
		if (nodeStyle.iconWithBackground) {    	    	
			iconContainer.setBackgroundColor(Shapes.getIconContainerBg(10));
		}
        Bitmap b = ImageCache.getInstance().get(node);

		icon.setBackgroundDrawable(null); // clear background
		icon.setPadding(0,0,0,0);        // clear padding


        if (b!=null) {
        	TLog.error(TAG," -> "+b.getHeight());
        	setThumb(b);           	
        } else {
        	icon.setImageResource(getIconImageResource());
            if (node.hasThumb) {        	        	
            	thumbLoader.loadThumbForNode(node,this);
            }
        }
	}
    
	/**
	 * Must be set before setNode; it is read only when a detail button is built for a directory
	 * node, and it receives the row itself rather than the button.
	 */
	public void setDetailActionListener(View.OnClickListener clickActionListener) {
		this.clickActionListener = clickActionListener;		
	}
        
    /**
     * A null node changes nothing. Otherwise the node is stored, icon and strip notifications are
     * cleared and the marker hidden, accessories are chosen by type when the style allows, then
     * the checkbox and texts are updated. Per type: namespace gets a cloud badge, files get
     * completeness and version badges, peers get a wake option or a connection check, directories
     * with details get a detail button.
     */
    public void setNode(final Node _node,boolean showDetails) {           
        if (_node!=null) {
	        TLog.error(TAG," ->  set node "+_node.name);
	                
	        node = _node;
	        icon.clearNotifications();
	        
	        /*
	         * obtain either the icon and the thumb 
	         */
	        loadThumbIcon(_node);	        	        	        
	        /*
	         * Config the right icon accessory
	         */		    
	        notifications.removeAllViews();
			isCompleteStatusStatusImg.setVisibility(View.INVISIBLE);

	        if (nodeStyle.showDetailsAndNotifications) {

                // Built once for all rows on the first bind that shows details: normal and focused
                // states use button_list_back at alpha 190, pressed states at alpha 80.
                if (STYLE==null) {
                    STYLE = new TButton2.Style();
                    Drawable bgListAction = getContext().getResources().getDrawable(R.drawable.button_list_back);
                    bgListAction.setAlpha(190);
                    Drawable bgListActionClicked = getContext().getResources().getDrawable(R.drawable.button_list_back);
                    bgListActionClicked.setAlpha(80);

                    STYLE.bgFocus          = bgListAction;
                    STYLE.bgOff            = bgListAction;
                    STYLE.bgOn            = bgListActionClicked;
                    STYLE.bgOnFocus        = bgListActionClicked;
                }

	            
		        // Shared and related markers stack in the strip's vertical column.
		        if (_node.isShared) {		        
                    notifications.addNotification(R.drawable.is_shared,null);
			    }
		        
		        if (_node.isRelated) {				
		        	notifications.addNotification(R.drawable.is_related,null);		        	                    
			    }
	    	
		    	/*
		    	 * cloud device
		    	 */
	            if (_node.type==Node.NAMESPACE) {
                    // Namespace nodes get a cloud image as the icon's bottom notification.
                    ImageView iconView = new ImageView(getContext());
                    iconView.setImageResource(R.drawable.cloud);
                    icon.setBottomNotification(iconView);
				} else if (_node.type==Node.NETWORK_FILE) {					
					// Network files keep the status marker hidden and get no other accessory.
					isCompleteStatusStatusImg.setVisibility(View.INVISIBLE);
				} else if (_node.type!=Node.DIRECTORY && _node.type!=Node.NETWORK_DIRECTORY) {
					/*
					 * Analyze for notifications
					 */
					if (_node.type!=Node.COMPUTER_PEER && _node.type!=Node.MOBILE_PEER) {
						// Files show the not-available marker when incomplete; every other
						// non-peer, non-directory type keeps the marker hidden.
						if (_node.type==Node.FILE) {
							TLog.error(TAG, "Version: "+_node.versionNumber);
							if (!_node.isComplete) {				
								isCompleteStatusStatusImg.setVisibility(View.VISIBLE);
								isCompleteStatusStatusImg.setImageResource(R.drawable.not_available);
							}
							// Version 2 or higher shows the number as a top badge; for nodes with
							// a gdataID a localized suffix is appended to the name once, the
							// endsWith check stopping repeated binds of the same node from
							// appending it again.
							if (_node.versionNumber>=2) {
								String versionText = ""+_node.versionNumber;
								String versionSuffix = " ("+TApplication.getRString(R.string.NodeView_11)+")";
								if (_node.gdataID!=null && !_node.name.endsWith(versionSuffix)) {
									_node.name = _node.name+versionSuffix;
								}
								icon.setTopNotification(Shapes.getVersionIconView(getContext(), versionText));
							} else {
								// Versions below 2 remove the bottom notification.
								icon.removeBottomNotification();
							}
						} else {
							isCompleteStatusStatusImg.setVisibility(View.INVISIBLE);
						}
					} else if (!_node.isAvailable && _node._wakeSupported) {          	
		        		// Unavailable peers that support wake get a "Wake" badge and a long-click
		        		// that asks for confirmation, then opens a WakeupDialog for the node's
		        		// Device.
		        		icon.setTopNotification(Shapes.getBallowNotityView(getContext(), "Wake"));		        	         
			        	setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {	        				
				            	// Returning false when the row now shows another node keeps a
				            	// stale listener from acting.
				            	if (node != _node) {
				            		return false;
				            	}
				            	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				            		@Override
				            		public void onClick(DialogInterface dialog,int which) {
				            			HomeActivity.WakeupDialog wd = new HomeActivity.WakeupDialog(getContext(),(Device) _node.node);
				            			wd.show();
				            		}
				            	};
								Dialogs.show(getContext(), "Wake up", 0, "Wakeup device?", "Yes", ocl, "Close", null, true, null);
								isActionDownValid = false;
								return false;
							}		        		
			        	});
		        	} else if (_node.isAvailable) {
		        		// show p2p connection status
						// create the fake progress
		        		ProgressBar cheking = createFakeProgress(getContext());
		        		// The indeterminate spinner stands in the strip until the connection check
		        		// finishes.
		        		notifications.addControl(cheking);
		        		
		        		// Created now but only placed into the strip when r runs on the UI thread.
		        		detailButton = new ImageButton(getContext());
		            	// Runs on the UI thread via viewHandler; it returns early if the row was
		            	// rebound, otherwise wires the button to select the node and open a
		            	// P2PInfoDialog of DIRECT or PROXY type based on _allowAction, and picks
		            	// the matching icon.
		            	final Runnable r = new Runnable() {								
							@Override
							public void run() {
								TLog.error(TAG, "NodeView: peer");
								if (node != _node) {
									return;
								}
					        	detailButton.setOnClickListener(new View.OnClickListener() {								
			        				@Override
			        				public void onClick(View arg0) {
			        					iNav.setSelectedByNode(_node);				        					
			        					P2PInfoDialog dialog = new P2PInfoDialog(getContext(),node._allowAction ? NetworkConnectivity.P2PConnectionType.DIRECT : NetworkConnectivity.P2PConnectionType.PROXY);				        					
			        					dialog.show();

			        				}
			        			});
		
					        	if (node._allowAction)
	                        		detailButton.setImageResource(R.drawable.p2p_direct_ico);
	                        	else
	                        		detailButton.setImageResource(R.drawable.p2p_proxy_ico);                        		                        	
					        	// Clearing the strip removes the spinner, and the shared/related
					        	// marker column with it, before the detail button is added.
					        	notifications.removeAllViews();
    					        notifications.addControl(detailButton);				        	

					        	forceLayout();
					        	refreshDrawableState();					        	
							}
						};
		        		// One thread per bind of an available peer. The connection type is queried
		        		// only if the node is not yet cached, and _isCached is then set so later
		        		// binds skip the query. On a ConnectionException the stack trace is
		        		// printed and r is never posted, so the spinner stays and the next bind
		        		// queries again.
		        		Thread t = new Thread(new Runnable() {								
							@Override
							public void run() {								
								Device rp = (Device) _node.node;								
								try {
									if (!_node._isCached) {
										if (NetworkMode.getP2PConnectionType(rp).equals(NetworkConnectivity.P2PConnectionType.DIRECT)) {											
											TLog.error(TAG,"NodeView: determinou");
											_node._allowAction = true;
										} else {
											TLog.error(TAG,"NodeView: nao determinou");
											_node._allowAction = false;
										}
									}
									_node._isCached = true;
									viewHandler.post(r);
								} catch (ConnectionException e) {
									e.printStackTrace();
								}
							}
						});
		        		
		        		t.start();	        		
		        	}
				} else if (_node.hasDetails && showDetails) {        				        	
	        		detailButton = new ImageButton(getContext());		                
	            	detailButton.setScaleType(ImageView.ScaleType.FIT_START);
	                detailButton.setBackgroundResource(R.drawable.detailsbutton_style);		                		            
	            	if (clickActionListener!=null) {
	            		detailButton.setOnClickListener(new View.OnClickListener() {
			       			@Override
			       			public void onClick(View v) {
			       				clickActionListener.onClick(NodeView.this);
			       			}
			       		});
	                } else {
                        // Without a custom listener, directories get a cloud badge and a button
                        // that selects the node and opens the directory action dialog.
                        if (_node.type == Node.DIRECTORY) {
                            ImageView iconView = new ImageView(getContext());
                            iconView.setImageResource(R.drawable.cloud);
                            icon.setBottomNotification(iconView);

                        	detailButton.setOnClickListener(new View.OnClickListener() {
			       			@Override
			       			public void onClick(View arg0) {
			       				iNav.setSelectedByNode(node);
			       				iNav.showDialog(DialogConstants.DIRECTORY_ACTION_DIALOG);
			       			}
                        	});
                        } else if (_node.type == Node.NETWORK_DIRECTORY) {
                        	// configure custom action
                        	if (networkDetailsButtonListener==null)
                        		networkDetailsButtonListener = new View.OnClickListener() {
			       					@Override
			       					public void onClick(View arg0) {
			       						iNav.setSelectedByNode(node);
			       						iNav.showDialog(DialogConstants.NETWORK_ACTION_DIALOG);
			       					}				       				
		                        };
		                    // The network listener is built once per row and reused on later
		                    // binds; because it reads the field node it always targets the node
		                    // currently bound.
		                    detailButton.setOnClickListener(networkDetailsButtonListener);
                        }
	                }
	                
                    notifications.addControl(detailButton);		                
		        } else {
		        	// Logged for directories without details or when showDetails is false.
		        	TLog.error(TAG, "Notifications disabled");
		        }
	        }           
            /*
             * Config the selection box
             */            
	    	if (isMultiple) {
	    		// setChecked fires the checkbox listener, which writes the same value back into
	    		// the node and into isSelected.
	    		selectionBox.setChecked(_node._isSelected);
	    	}        
	    	/*
	    	 * Set the attributes    	 
	    	 */        
	        attrs.setData(_node);        
	    }
    }                
                
    /**
     * Layout params are set before the bar is returned so addControl keeps the 25x25 pixel size
     * and 3 pixel margins.
     */
    ProgressBar createFakeProgress(Context context) {
        ProgressBar fake = new ProgressBar(context);
        LayoutParams params = new LayoutParams(25, 25);
        params.setMargins(3, 3, 3, 3);
        fake.setLayoutParams(params);
        fake.setIndeterminate(true);
        return fake;
    }

	public Node getNode() {
		return node;
	}        
	
    /**
     * Returns the checkbox-driven flag instead of the View's own selected state.
     */
    @Override
    public boolean isSelected() {
		return isSelected;
	}
    
    public String getTextColor() {
        return textColor;

    }

    public void setTextColor(String textColor) {
            this.textColor = textColor;
    }

    public IconView getIcon() {
            return icon;
    }
}
