/*
 * Controls a pager footer view: the constructor finds the previous and next buttons and the page
 * label inside root, and loads the appear and disappear animations. show and hide change the
 * container's visibility and animate only when the state actually changes, so repeated calls do
 * not replay an animation. Buttons are toggled with INVISIBLE rather than GONE, so the label keeps
 * its place. showProgress hides both buttons, and only showNext and showPrev bring them back.
 */
package com.zenretia.gtmusic.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.zenretia.gtmusic.R;

/**
 * PagerFooter is a footer bar containing the current page and the next/prev buttons.
 */
public class PagerFooter {
	private Button prevButton = null;
	private Button nextButton = null;
	private TextView pageNoView = null;
	private View container = null;
	private Animation showAnimation = null;
	private Animation hideAnimation = null;

	public PagerFooter(View root, Context context) {

		container = root;
		hideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.footer_disappear);
		showAnimation = AnimationUtils.loadAnimation(context,
				R.anim.footer_appear);
		prevButton = (Button) root.findViewById(com.zenretia.gtmusic.R.id.PrevBtn);
		nextButton = (Button) root.findViewById(com.zenretia.gtmusic.R.id.NextBtn);
		pageNoView = (TextView) root.findViewById(com.zenretia.gtmusic.R.id.PageNo);
	}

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

	public void setPageNumber(int pageNumber) {
		// Concatenation turns the int into text, e.g. 3 gives "3".
		pageNoView.setText(pageNumber + "");
	}

	public void showNext() {
		nextButton.setVisibility(View.VISIBLE);
	}

	public void hideNext() {
		nextButton.setVisibility(View.INVISIBLE);
	}

	public void showPrev() {
		prevButton.setVisibility(View.VISIBLE);
	}

	public void hidePrev() {
		prevButton.setVisibility(View.INVISIBLE);
	}

	public void setNextClickListener(View.OnClickListener listener) {
		nextButton.setOnClickListener(listener);
	}
	
	public void setPrevClickListener(View.OnClickListener listener) {
		prevButton.setOnClickListener(listener);
	}

	/** While a page loads, the footer offers no page to go to. */
	public void showProgress() {
		hidePrev();
		hideNext();
	}

	/** Idle after an engine change: the old engine's pages are gone. */
	public void refresh() {
		hide();
	}
}
