/*
 * Holds clip-space rectangles for video slots, each given as four x, y, z vertices in top-left,
 * bottom-left, bottom-right, top-right order. The groups are a full screen, two stacked halves,
 * four quadrants, and seven-slot layouts for portrait and landscape. getGroup picks the first
 * group in a list ordered by size that has room for the requested number of slots.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import java.util.ArrayList;

public class VideoCanvasVertices {
	/**
	 * All four vertices sit at the origin, so the rectangle has no area and draws nothing.
	 */
	public static float[] invisible = new float[] {
		//@formatter:off
		0, 0, 0,
		0, 0, 0,
		0, 0, 0,
		0, 0, 0,
		//@formatter:on
	};
	
	
	/**
	 *  A fullscreen rectangle. 
	 */
	public static float[] singleDefault = new float[] {
		//@formatter:off
		-1, 1, 0, 	// V1 - top left
		-1, -1, 0, 	// V2 - bottom left
		1, -1, 0, 	// V3 - bottom right
		1, 1, 0, 	// V4 - top right
		//@formatter:on
	};
	
	
	/**
	 * Top half of the screen; group_2_2 below is the bottom half.
	 */
	public static float[] group_2_1 = new float[] {
		//@formatter:off
		-1, 1, 0, 	// V1 - top left
		-1, 0, 0, 	// V2 - bottom left
		1, 0, 0, 	// V3 - bottom right
		1, 1, 0, 	// V4 - top right
		//@formatter:on
	};
	
	/**
	 * Bottom half, from y = 0 down to -1.
	 */
	public static float[] group_2_2 = new float[] {
		//@formatter:off
		-1, 0, 0, 	// V1 - top left
		-1, -1, 0, 	// V2 - bottom left
		1, -1, 0, 	// V3 - bottom right
		1, 0, 0, 	// V4 - top right
		//@formatter:on
	};
	//----------------------------------------------------
	
	public static float[] group_4_1 = new float[] {
		//@formatter:off
		0, 1, 0,
		0, 0, 0,
		1, 0, 0,
		1, 1, 0,
		//@formatter:on
	};
	
	/**
	 * The four quadrants: group_4_1 is top-right, this one top-left, group_4_3 bottom-left and
	 * group_4_4 bottom-right.
	 */
	public static float[] group_4_2 = new float[] {
		//@formatter:off
		-1, 1, 0,
		-1, 0, 0,
		0, 0, 0,
		0, 1, 0,
		//@formatter:on
	};
	
	public static float[] group_4_3 = new float[] {
		//@formatter:off
		-1, 0, 0,
		-1, -1, 0,
		0, -1, 0,
		0, 0, 0,
		//@formatter:on
	};
	
	public static float[] group_4_4 = new float[] {
		//@formatter:off
		0, 0, 0,
		0, -1, 0,
		1, -1, 0,
		1, 0, 0,
		//@formatter:on
	};

	
	//----------------------------------------------------
	
	private static float oneThirdX = 1.0f / 3.0f;
	/**
	 * Clip space spans 2 units, so the band from -1/3 to 1/3 is one third of the screen on that
	 * axis.
	 */
	private static float oneThirdY = 1.0f / 3.0f;
	
	/**
	 * Landscape seven: this slot is the top third of the middle column.
	 */
	public static float[] lGroup_7_1 = new float[] {
		//@formatter:off
		-oneThirdX, 1, 0,
		-oneThirdX, oneThirdY, 0,
		oneThirdX, oneThirdY, 0,
		oneThirdX, 1, 0,
		//@formatter:on
	};
	
	/**
	 * Left column, top half; lGroup_7_4 is the left column's bottom half.
	 */
	public static float[] lGroup_7_2 = new float[] {
		//@formatter:off
		-1, 1, 0,
		-1, 0, 0,
		-oneThirdX, 0, 0,
		-oneThirdX, 1, 0,
		//@formatter:on
	};
	
	/**
	 * Right column, top half; lGroup_7_5 is its bottom half.
	 */
	public static float[] lGroup_7_3 = new float[] {
		//@formatter:off
		oneThirdX, 1, 0,
		oneThirdX, 0, 0,
		1, 0, 0,
		1, 1, 0,
		//@formatter:on
	};
	
	public static float[] lGroup_7_4 = new float[] {
		//@formatter:off
		-1, 0, 0,
		-1, -1, 0,
		-oneThirdX, -1, 0,
		-oneThirdX, 0, 0,
		//@formatter:on
	};
	
	public static float[] lGroup_7_5 = new float[] {
		//@formatter:off
		oneThirdX, 0, 0,
		oneThirdX, -1, 0,
		1, -1, 0,
		1, 0, 0,
		//@formatter:on
	};
	
	/**
	 * Middle column, middle third; lGroup_7_7 is the bottom third, which completes the column.
	 */
	public static float[] lGroup_7_6 = new float[] {
		//@formatter:off
		-oneThirdX, oneThirdY, 0,
		-oneThirdX, -oneThirdY, 0,
		oneThirdX, -oneThirdY, 0,
		oneThirdX, oneThirdY, 0,
		//@formatter:on
	};
	
	public static float[] lGroup_7_7 = new float[] {
		//@formatter:off
		-oneThirdX, -oneThirdY, 0,
		-oneThirdX, -1, 0,
		oneThirdX, -1, 0,
		oneThirdX, -oneThirdY, 0,
		//@formatter:on
	};
	
	
	/**
	 * Portrait seven: the top row is split into left and right halves. This is the left one and
	 * pGroup_7_3 is the right.
	 */
	public static float[] pGroup_7_2 = new float[] {
		//@formatter:off
		-1, 1, 0,
		-1, oneThirdX, 0,
		0, oneThirdX, 0,
		0, 1, 0,
		//@formatter:on
	};
	
	/**
	 * Middle row, left third; 0.33333334f is the float value of oneThirdX, so the edges line up
	 * with the other slots.
	 */
	public static float[] pGroup_7_6 = new float[] {
		//@formatter:off
		-1, oneThirdX, 0,
		-1, -oneThirdX, 0,
		-0.33333334f, -oneThirdX, 0,
		-0.33333334f, oneThirdX, 0,
		//@formatter:on
	};
	
	/**
	 * Bottom row, left half; pGroup_7_5 is the right half.
	 */
	public static float[] pGroup_7_4 = new float[] {
		//@formatter:off
		-1, -oneThirdX, 0,
		-1, -1, 0,
		0, -1, 0,
		0, -oneThirdX, 0,
		//@formatter:on
	};
	
	public static float[] pGroup_7_5 = new float[] {
		//@formatter:off
		0, -oneThirdX, 0,
		0, -1, 0,
		1, -1, 0,
		1, -oneThirdX, 0,
		//@formatter:on
	};
	
	/**
	 * Middle row, right third; pGroup_7_7 is the centre third of the same row.
	 */
	public static float[] pGroup_7_1 = new float[] {
		//@formatter:off
		0.33333334f, oneThirdX, 0,
		0.33333334f, -oneThirdX, 0,
		1, -oneThirdX, 0,
		1, oneThirdX, 0,
		//@formatter:on
	};
	
	
	public static float[] pGroup_7_3 = new float[] {
		//@formatter:off
		0, 1, 0,
		0, oneThirdX, 0,
		1, oneThirdX, 0,
		1, 1, 0,
		//@formatter:on
	};
	
	
	public static float[] pGroup_7_7 = new float[] {
		//@formatter:off
		-0.33333334f, oneThirdX, 0,
		-0.33333334f, -oneThirdX, 0,
		0.33333334f, -oneThirdX, 0,
		0.33333334f, oneThirdX, 0,
		//@formatter:on
	};
	
	
	/**
	 * The halves are collected here but added to neither orientation list, so getGroup never
	 * returns them.
	 */
	private static ArrayList<float[]> pGroup2 = new ArrayList<float[]>(2);
	private static ArrayList<float[]> pGroup4;
	private static ArrayList<float[]> pGroup7;
	private static ArrayList<float[]> lGroup7;
		
	private static ArrayList<ArrayList<float[]>> portraitGroups;
	private static ArrayList<ArrayList<float[]>> landscapeGroups;
	
	
	static {
		pGroup2.add(group_2_1);
		pGroup2.add(group_2_2);
		
		pGroup4 = new ArrayList<float[]>(4);
		pGroup4.add(group_4_1);
		pGroup4.add(group_4_2);
		pGroup4.add(group_4_3);
		pGroup4.add(group_4_4);
		
		// List position follows the numeric suffix, not screen position, so slot 0 is the
		// middle-right rectangle.
		pGroup7 = new ArrayList<float[]>(7);
		
		pGroup7.add(pGroup_7_1);
		pGroup7.add(pGroup_7_2);
		pGroup7.add(pGroup_7_3);
		pGroup7.add(pGroup_7_4);
		pGroup7.add(pGroup_7_5);
		pGroup7.add(pGroup_7_6);
		pGroup7.add(pGroup_7_7);
		
		
		lGroup7 = new ArrayList<float[]>(7);
		
		lGroup7.add(lGroup_7_1);
		lGroup7.add(lGroup_7_2);
		lGroup7.add(lGroup_7_3);
		lGroup7.add(lGroup_7_4);
		lGroup7.add(lGroup_7_5);
		lGroup7.add(lGroup_7_6);
		lGroup7.add(lGroup_7_7);
		
		portraitGroups = new ArrayList<ArrayList<float[]>>();
		landscapeGroups = new ArrayList<ArrayList<float[]>>();
		
		// Both lists are in ascending size order, which getGroup needs so that it returns the
		// smallest group that fits; both orientations share the quadrant group.
		portraitGroups.add(pGroup4);
		portraitGroups.add(pGroup7);
		
		landscapeGroups.add(pGroup4);
		landscapeGroups.add(lGroup7);
	}
	
	/**
	 * Returns the first group with at least count slots. In landscape, count 3 gives the quadrants
	 * and count 5 gives lGroup7. Counts above seven fall back to the portrait seven-slot group
	 * even in landscape. The shared static list is returned, so any change made by a caller
	 * affects every later lookup.
	 */
	public static ArrayList<float[]> getGroup(int count, boolean isLandscape) {
		final ArrayList<ArrayList<float []>> groups = (isLandscape ? landscapeGroups : portraitGroups);
		for(ArrayList<float[]> group : groups) {
			if(group.size() >= count)
				return group;
		}
		return portraitGroups.get(portraitGroups.size() - 1);
	}
}
