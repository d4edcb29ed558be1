/*
 * Activity that inflates a test layout, shows the first child of a ViewSwitcher on a white
 * background, and wires its single button through test2. In test2 the button lists video files
 * through MediaFilesystem. test1 is an alternative wiring in which the button toggles the topbar's
 * notification bar. printThumbnails writes every column of the external mini-thumbnail rows to
 * standard output, with TLog used to end each line. Only test2 is called from onCreate.
 */
package com.ixberen.mobile.android.test;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.ixberen.mobile.android.NavigatorTopbarView;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.media.MediaFilesystem;

public class TestbedActivity extends Activity {

	private Button okButton;
	private ViewSwitcher mSwitcher;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.testbed_layout);

		// The three views must exist in testbed_layout, otherwise findViewById returns null and
		// the calls below throw.
		LinearLayout		mainView = (LinearLayout)findViewById(R.id.testebedMainView);
		mSwitcher = (ViewSwitcher)findViewById(R.id.testebedSwitcher);
		okButton = (Button) findViewById(R.id.testebedButton);
		okButton.setText("OK");


		mSwitcher.setDisplayedChild(0);
		mainView.setBackgroundColor(Color.WHITE);

		// Must run after okButton is assigned, because test2 sets the button's click listener.
		test2();

	}

	LinearLayout.LayoutParams getParams_2(){
		// Builds layout params that fill the parent in both width and height.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				
	}








	public void printVideoFles(){
		MediaFilesystem mf = new MediaFilesystem();

		mf.createVideosCursor(this);
		
	}
	
	public void printThumbnails(){
		Uri uri = MediaStore.Images.Thumbnails.getContentUri("external");
		String[] columns = new String[] { MediaStore.Images.Media.DATA };

		// Queries mini-kind thumbnails with no projection, so every column of the thumbnails table
		// is returned.
		Cursor c = MediaStore.Images.Thumbnails.queryMiniThumbnails(getContentResolver(), uri, MediaStore.Images.Thumbnails.MINI_KIND, null);

		// Prints a comma-separated header of column names, and TLog.info("") then closes the line.
		int cCount = c.getColumnCount();
		for(int i=0;i<cCount;i++)
			System.out.print(c.getColumnName(i)+",");
		TLog.info("");
		// An empty result stops after the header has been printed.
		if( !c.moveToFirst() ) return;
		
		int id = 0;
		// Prints each row in turn and stops after the row for which isLast is true.
		while(true){
			 id = c.getInt(0);

			
			for(int i=0;i<cCount;i++)
				System.out.print(c.getString(i)+",");
			TLog.info("");

			if( c.isLast() ) break;

			c.moveToNext();
		}

	}



	public void test2() {

		// Throws ClassCastException if the topbar view is not a NavigatorTopbarView.
		final NavigatorTopbarView navTop = NavigatorTopbarView.class.cast(this.findViewById(R.id.topbar));
		navTop.showContextToolbar(true);

		
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				printVideoFles();
			}
		});
	}

	
	public void test1() {

		final NavigatorTopbarView navTop = NavigatorTopbarView.class.cast(this.findViewById(R.id.topbar));
		navTop.showContextToolbar(true);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {

				// Toggles the bar by inverting the topbar's transferenceIsShown flag at the time
				// of the click.
				navTop.showNotificationBar(!navTop.transferenceIsShown);


				
			}
		});
	}

}
