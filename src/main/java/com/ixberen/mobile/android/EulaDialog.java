/*
 * Shows the EULA text from eula_activity_layout over a HomeActivity and records or rejects
 * acceptance. Agree stores that the EULA was viewed and removes the managed dialog; Disagree opens
 * LoginActivity and also removes it.
 */
package com.ixberen.mobile.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.ixberen.mobile.android.values.DialogConstants;

public class EulaDialog extends Dialog{

    HomeActivity  homeActivity;
    /**
     * Takes a HomeActivity rather than a plain Context because the buttons call its saveEulaViwed,
     * startActivity and removeDialog.
     */
    public EulaDialog(HomeActivity context) {
        super(context);
        homeActivity = context;
        init();
    }

    private void init(){
        setContentView(R.layout.eula_activity_layout);
        this.setTitle(R.string.EulaDialog_0);
        Drawable bg = this.getContext().getResources().getDrawable(R.drawable.dialog_back);
        this.getWindow().setBackgroundDrawable(bg);
        this.setCancelable(true);
        ((TextView)findViewById(R.id.eulaContent)).setTextColor(this.getContext().getResources().getColor(R.color.darkgray));
        Button agree    = (Button)findViewById(R.id.agreeButton);
        Button disagree = (Button)findViewById(R.id.disagreeButton);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeActivity.saveEulaViwed();
                homeActivity.removeDialog(DialogConstants.EULA_DIALOG);
            }
        });

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disagreeing saves nothing, so saveEulaViwed is reached only through Agree.
                Intent i = new Intent();
                i.setClass(homeActivity, LoginActivity.class);
                homeActivity.startActivity(i);
                homeActivity.removeDialog(DialogConstants.EULA_DIALOG);
            }
        });
    }

}
