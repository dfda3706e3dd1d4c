/*
 * Static holder for device facts read once when the class loads. It keeps Android API-level flags,
 * operator ids and codes, lists of device model names, and cache fields. Most flags compare
 * Build.VERSION.SDK_INT with a fixed level, so each is fixed for the life of the process.
 */
package com.snail.utilsdk;

import android.os.Build;

import java.lang.reflect.Method;

public class Machine {
	public static int versionCode = 72;

    /**
     * simType starts at 0, while the two operator ids are 1 and 2.
     */
    public static int simType = 0;
    public static int operatorMobile = 1;
    public static int operatorUnicom = 2;
    private static boolean deviceChecked;
    private static boolean deviceMatched;
	/**
	 * Unlike the final flags below, these are public and not final, so any code can overwrite them
	 * after class load.
	 */
	public static boolean supportsFroyo 		= android.os.Build.VERSION.SDK_INT >= 8;
	public static boolean supportsHoneycomb 	= android.os.Build.VERSION.SDK_INT >= 11;
	public static boolean supportsHoneycombMr1 	= android.os.Build.VERSION.SDK_INT >= 12;
	public static boolean supportsIceCreamSandwich = android.os.Build.VERSION.SDK_INT >= 14;
	/**
	 * Both tests must hold: API 15 or later and a release string equal to "4.0.4". A device
	 * reporting "4.0.3" gets false.
	 */
	public static boolean isAndroid404					= android.os.Build.VERSION.SDK_INT >= 15 && android.os.Build.VERSION.RELEASE.equals("4.0.4");
	public static boolean supportsJellyBean = android.os.Build.VERSION.SDK_INT >= 16;
	public static final boolean supportsJellyBeanMr2 = Build.VERSION.SDK_INT >= 18;
	public static final boolean supportsKitKat = Build.VERSION.SDK_INT >= 19;
	public static final boolean supportsLollipop = Build.VERSION.SDK_INT >= 21;


    public static boolean beforeHoneycomb = android.os.Build.VERSION.SDK_INT < 11;

    /**
     * Fields are initialized in textual order, and the fields below read this value. If the
     * qualified Machine.sdkVersion uses were moved above this line, they would read 0 and every
     * "before" flag would be true.
     */
    public static final int sdkVersion 						= android.os.Build.VERSION.SDK_INT;
    public static final boolean atLeastFroyo				= sdkVersion >= 8;
    public static final boolean atLeastGingerbreadMr1		= sdkVersion >= 9;
    public static final boolean atLeastHoneycomb			= sdkVersion >= 11;
    public static final boolean atLeastHoneycombMr1 		= sdkVersion >= 12;
    public static final boolean atLeastHoneycombMr2 		= sdkVersion >= 13;
    public static final boolean atLeastIceCreamSandwich 	= sdkVersion >= 14;
    public static final boolean atLeastIceCreamSandwichMr1 	= sdkVersion >= 15;
    public static final boolean isIcs404					= atLeastIceCreamSandwichMr1 && android.os.Build.VERSION.RELEASE.equals("4.0.4");
    public static final boolean atLeastJellyBean 			= sdkVersion >= 16;
    public static final boolean atLeastJellyBeanMr1 		= sdkVersion >= 17;
	public static final boolean atLeastJellyBeanMr2 		= sdkVersion >= 18;
	public static final boolean atLeastKitKat 				= sdkVersion >= 19;
	public static final boolean atLeastLollipop 			= sdkVersion >= 21;
	public static final boolean atLeastLollipopMr1 			= sdkVersion >= 22;
	public static final boolean atLeastMarshmallow          = sdkVersion >= 23;


	/**
	 * This is an exact test: API 23 gives true, while API 22 or 24 give false.
	 */
	public static final boolean isMarshmallow =   sdkVersion == 23;

	public static boolean beforeHoneycombFlag 	= (Machine.sdkVersion < 11);
	public static boolean beforeIceCreamSandwich	= (Machine.sdkVersion < 14);
	public static boolean beforeJellyBean			= (Machine.sdkVersion < 16);
	public static boolean beforeKitKat				= (Machine.sdkVersion < 19);
	public static boolean beforeKitKatWatch         = (Machine.sdkVersion < 20);
	public static boolean beforeLollipop			= (Machine.sdkVersion < 21);

	/**
	 * Starts as null until some code stores a Method here.
	 */
	private static Method cachedMethod = null;

	private static final String[] threeGModels = {"3GW100", "3GW101", "3GC100", "3GC101"};
	/**
	 * Case variants are listed as separate entries, such as "m9" and "M9".
	 */
	private static final String[] m9Models = {"m9", "M9", "mx", "MX"};
	private static final String[] m9OnlyModels = {"m9", "M9"};
	private static final String[] d2Models = {"D2-0082", "d2-0082"};
	private static final String[] htcModels = {"HTC One X", "HTC One S","HTC Butterfly",
		"HTC One XL", "htc one xl","HTC Droid Incredible 4G LTE", "HTC 802w"};
	private static final String[] lgModels = {"HTC One_M8","LG-F460K","LG-D850", "LG-D851", "LG-D855","LG G3","VS985 4G","LG-D724","G Vista"};
	private static final String[] motorolaModels = {"xt1030","xt1080","droid ultra","droid maxx"};

    public static String chinaMobileCode = "cm";
    public static String chinaTelecomCode = "ct";
    public static String chinaUnicomCode = "cu";

    /**
     * Each checked/result pair starts as false.
     */
    private static boolean modelChecked = false;
    private static boolean modelMatched = false;
    private static boolean capabilityChecked = false;
    private static boolean capabilitySupported = false;

	/**
	 * The constants keep declaration order, so their ordinals are unknow 0, mobile 1, unicom 2 and
	 * telecom 3.
	 */
	public enum SimOperatorType {
		unknow,
		mobile,
		unicom,
		telecom;
	}
}
