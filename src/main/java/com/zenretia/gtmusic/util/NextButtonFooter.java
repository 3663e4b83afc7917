package com.zenretia.gtmusic.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.zenretia.gtmusic.R;

/**
 * NextButtonFooter is a footer bar containing a single next button.
 */
public class NextButtonFooter {
	private Button nextButton = null;
	private View container = null;
	private Animation showAnimation = null;
	private Animation hideAnimation = null;

	/**
	 * Looks up NextBtn1, a different id from the NextBtn that PagerFooter uses.
	 */
	public NextButtonFooter(View root, Context context) {

		this.container = root;
		hideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.footer_disappear);
		showAnimation = AnimationUtils.loadAnimation(context,
				R.anim.footer_appear);
		nextButton = (Button) root.findViewById(com.zenretia.gtmusic.R.id.NextBtn1);
	}

	/**
	 * Animates only when visibility actually changes. Repeated calls are no-ops.
	 */
	public void show() {
		if (container.getVisibility() != View.VISIBLE) {
			container.setVisibility(View.VISIBLE);
			container.startAnimation(showAnimation);
		}
	}

	public void hide() {
		if (container.getVisibility() != View.GONE) {
			container.setVisibility(View.GONE);
			container.startAnimation(hideAnimation);
		}
	}

	/**
	 * There is no matching hide method. The button stays visible once shown.
	 */
	public void showNext() {
		nextButton.setVisibility(View.VISIBLE);
	}

	public void setNextClickListener(View.OnClickListener listener) {
		nextButton.setOnClickListener(listener);
	}


	/** While the next page loads, the button is hidden, so it is not pressed twice. */
	public void showProgress() {
		nextButton.setVisibility(View.INVISIBLE);
	}

	/** Idle after an engine change: the old engine's next page is gone. */
	public void refresh() {
		hide();
	}
}
