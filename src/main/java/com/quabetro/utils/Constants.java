/*
 * Holds static values shared across the app: a base address, place labels, a key string, a mutable
 * language-change flag, and drawable resource IDs read by array index.
 */
package com.quabetro.utils;

import com.quabetro.R;

public class Constants {
	
//	main URL
	public static final String URL = "https://api-server.example/";
	
	public static String [] functionPlaces={"Mountains", "Lakes", "Houses", "Skyland", "Nqture"};
	public static String position="position";
	public static boolean isLanguageChanged=false;
	
	 public static int[] images={
			 R.drawable.ad,R.drawable.ae,R.drawable.af,R.drawable.ai,R.drawable.am,
			 R.drawable.am,R.drawable.ar,R.drawable.ar,R.drawable.zm,R.drawable.yt,
			 R.drawable.wf,R.drawable.wales,R.drawable.vn,R.drawable.vg};
	}
