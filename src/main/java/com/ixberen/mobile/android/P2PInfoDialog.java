/*
 * Shows how the current peer-to-peer link is made. A DIRECT type gets the direct icon and text,
 * and any other value gets the proxy ones, all on a semi-transparent background. The dialog is
 * cancellable, and its Close button dismisses it.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberen.client.api.NetworkConnectivity;
import com.ixberen.mobile.android.values.CONST;

public class P2PInfoDialog extends Dialog {

    private NetworkConnectivity.P2PConnectionType type;

    private TextView description;
    private ImageView p2pIcon;

    public P2PInfoDialog(Context c, NetworkConnectivity.P2PConnectionType type) {
        super(c);
        this.type = type;
        init();
    }

    void init() {
        setContentView(R.layout.p2p_info_dialog_layout);
        setTitle(TApplication.getRString(R.string.P2PInfoDialog_0));

        // The alpha comes from CONST.DIALOG_BACK_TRANS and is set before the drawable becomes the
        // window background.
        Drawable bg = getContext().getResources().getDrawable(R.drawable.dialog_back);

        bg.setAlpha(CONST.DIALOG_BACK_TRANS);

        getWindow().setBackgroundDrawable(bg);

        setCancelable(true);

        p2pIcon = (ImageView) findViewById(R.id.p2pIcon);
        
        String text;
        
        // type must not be null, since equals is called on it; every non-DIRECT value falls
        // through to the proxy branch.
        if (this.type.equals(NetworkConnectivity.P2PConnectionType.DIRECT)){
        	p2pIcon.setImageResource(R.drawable.p2p_direct_ico);
        	text=TApplication.getRString(R.string.P2PInfoDialog_2);
        }else{
        	p2pIcon.setImageResource(R.drawable.p2p_proxy_ico);     	
        	text=TApplication.getRString(R.string.P2PInfoDialog_3);
        }
        		        		     
        description = (TextView) findViewById(R.id.p2pDescriptionLabel);
        description.setPadding(2, 2, 2, 2);
        description.setTextAppearance(getContext(), R.style.dialogLabelStyle);
        description.setGravity(Gravity.CENTER);
        description.setText(text);

        Button closeButton = (Button) findViewById(R.id.close);
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P2PInfoDialog.this.dismiss();
            }
        });

    }

    /**
     * Builds a styled copy of text in which the relative size, the text style and the color each
     * span its whole length; color is a resource id resolved through the context, not a color
     * value.
     */
    private SpannableStringBuilder getSpan(CharSequence text, int color, float size, int style) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        ssb.setSpan(new RelativeSizeSpan(size), 0, ssb.length(), 0);
        ssb.setSpan(new StyleSpan(style), 0, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(color)), 0, ssb.length(), 0);
        return ssb;
    }


}
