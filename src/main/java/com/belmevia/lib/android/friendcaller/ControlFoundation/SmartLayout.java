/*
 * Lines up the controls of LabeledControl children so that they all start at the same horizontal
 * position. When inflation finishes, it gathers the direct children that are LabeledControl
 * instances and finds the widest label. Each child's inner control view then gets a left margin
 * equal to the base gap plus how much narrower its own label is than the widest. The base gap is
 * read from a dimension resource in the constructor, so it is set before onFinishInflate uses it.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belmevia.codecs.R;

import java.util.ArrayList;

public class SmartLayout extends LinearLayout {

	/**
	 * Gap in pixels placed after the widest label, truncated to int when read from the dimension
	 * resource.
	 */
	private int _labelControlSpaceBase = 0;

	public SmartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		initLabelControlSpaceBase();
	}

	public void initLabelControlSpaceBase() {
		Resources r = getResources();

		_labelControlSpaceBase = (int) r.getDimension(R.dimen.std_labeled_control_space);
	}

	private ArrayList<LabeledControl> gatherLabeledControls() {
		ArrayList<LabeledControl> ret = new ArrayList<LabeledControl>();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View				curChild	= getChildAt(i);
			LabeledControl		lc			= curChild instanceof LabeledControl ? (LabeledControl) curChild : null;
			if (lc != null) {
				ret.add(lc);
			}
		}
		return ret;
	}

	// Shifts each control's left margin so all controls line up after the widest label.
	private void adjustLabeledControls(ArrayList<LabeledControl> labeledControls) {
		int maxLabelWidth		= getMaxLabelWidth(labeledControls);
		// When the widest label is zero wide, the base gap is dropped as well.
		int controlSpaceBase	= maxLabelWidth == 0 ? 0 : _labelControlSpaceBase;
		for (LabeledControl curControl : labeledControls) {
			if (curControl == null) {
				continue;
			}
			int curLabelWidth	= curControl.getLabelWidth();
			// For example, label widths 80 and 50 with a base of 8 give left margins of 8 and 38,
			// so label plus margin is 88 in both.
			int widthDiff		= maxLabelWidth - curLabelWidth;
			// Each LabeledControl must contain a view with this id whose layout params are
			// MarginLayoutParams, and only the left margin is replaced.
			View conrolView		= curControl.findViewById(R.id.conrtol_view);
			ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) conrolView.getLayoutParams();
			lp.setMargins(controlSpaceBase + widthDiff, lp.topMargin, lp.rightMargin, lp.bottomMargin);
		}
	}

	private static int getMaxLabelWidth(ArrayList<LabeledControl> labeledControls) {
		int maxLabelWidth		= 0;
		for (LabeledControl curControl : labeledControls) {
			if (curControl == null) {
				assert(false);
				continue;
			}
			int curWidth			= curControl.getLabelWidth();
			maxLabelWidth			= curWidth > maxLabelWidth ? curWidth : maxLabelWidth;
		}
		return maxLabelWidth;
	}


	@Override
	protected void onFinishInflate() {
		ArrayList<LabeledControl> labeledControls = gatherLabeledControls();
		// Alignment happens only here, so children added after inflation are not aligned.
		adjustLabeledControls(labeledControls);
		super.onFinishInflate();
	}
}
