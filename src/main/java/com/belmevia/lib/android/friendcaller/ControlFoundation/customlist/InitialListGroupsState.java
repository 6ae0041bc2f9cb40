/*
 * Choices for which list groups start expanded and which start folded.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

public enum InitialListGroupsState {
	ExpandAll,
	FoldAll,
	FoldAllButFirst, 
	FoldAllButLast
};
