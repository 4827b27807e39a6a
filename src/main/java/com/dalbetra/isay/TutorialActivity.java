package com.dalbetra.isay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.ISayActivity;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;

/**
 * Shows the tutorial pages one at a time. On the first run it goes on to the login screen;
 * opened again from the Help button it only closes.
 */
public class TutorialActivity extends ISayActivity {

	private FrameLayout pages;
	private Button nextButton;
	private int page = 0;
	private boolean isFirstRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		ApplicationData.wasInitByNewActivity = false;
		isFirstRun = !ApplicationData.viewedTutorials(this);
		
		pages = (FrameLayout) findViewById(R.id.tutWrap);
		nextButton = (Button) findViewById(R.id.tutButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page < pages.getChildCount() - 1) {
					ShowPage(page + 1);
				} else {
					TutorialDone();
				}
			}
		});
		ShowPage(0);
	}

	private void ShowPage(int index) {
		page = index;
		for (int i = 0; i < pages.getChildCount(); i++) {
			pages.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		nextButton.setText(index == pages.getChildCount() - 1 ? R.string.TUTORIAL4_GOTOAPP_BTN : R.string.TUTORIAL_NEXT);
	}

	private void TutorialDone() {
		ApplicationData.setViewedTutorials(this);
		if (isFirstRun) {
			ViewStackHelper.AddMainLoginActivity();
			ViewStackHelper.ShowNextViewOnStack(this);
		}
		finish();
	}
}
