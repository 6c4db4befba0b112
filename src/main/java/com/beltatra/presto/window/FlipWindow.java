/*
 * A window whose front and back views flip like a card. flip() runs the out animator on the
 * visible side and the in animator on the hidden side together. The out animator's listener makes
 * both sides visible when the flip starts and hides the side that turned away when it ends. flip()
 * toggles showingFront right after starting the animators, so at the end callback the flag already
 * names the new side. That is why onAnimationEnd hides the opposite one.
 */
package com.beltatra.presto.window;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.view.View;

import com.beltatra.presto.Presto;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.studio.biz.R;

public class FlipWindow extends BaseWindow implements Animator.AnimatorListener {
	private Animator flipInAnimator;
	private Animator flipOutAnimator;
	private boolean showingFront = true;
	protected View backView;
	protected View frontView;

	public FlipWindow(int layoutId) {
		super(layoutId, null);
		backView = findView(R.id.flipwindow_back);
		frontView = findView(R.id.flipwindow_front);
		flipOutAnimator = AnimatorInflater.loadAnimator(Presto.context(), R.animator.out_animation);
		flipInAnimator = AnimatorInflater.loadAnimator(Presto.context(), R.animator.in_animation);
		flipOutAnimator.addListener(this);
		// The camera distance is scaled by screen density so a rotation keeps similar perspective
		// on every density.
		final float cameraDistance = ViewUtils.density * 8000;
		frontView.setCameraDistance(cameraDistance);
		backView.setCameraDistance(cameraDistance);
		// Only the front is visible at first, matching showingFront being true.
		backView.setVisibility(View.INVISIBLE);
	}

	protected void flip() {
		if (showingFront) {
			flipOutAnimator.setTarget(frontView);
			flipInAnimator.setTarget(backView);
			flipOutAnimator.start();
			flipInAnimator.start();
			showingFront = false;
		} else {
			flipOutAnimator.setTarget(backView);
			flipInAnimator.setTarget(frontView);
			flipOutAnimator.start();
			flipInAnimator.start();
			showingFront = true;
		}
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		(showingFront ? backView : frontView).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void onAnimationStart(Animator animator) {
		frontView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
	}
}
