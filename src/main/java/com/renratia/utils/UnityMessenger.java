/*
 * Forwards string messages from Android code into Unity, logging each call first. The constants
 * supply receiver and function names for sendMessage.
 */
package com.renratia.utils;

import com.renratia.Logging;
import com.unity3d.player.UnityPlayer;

public class UnityMessenger {
	
	private static final String TAG = UnityMessenger.class.getSimpleName();
	
	/**
	 * This value and the function-name constants below are matched by name on the Unity side.
	 * Changing one of these strings stops delivery unless the receiving object or method is
	 * renamed to match.
	 */
	public static final String GO_CONTROLLER = "TocaGrowTool";

	//Settings
	public static final String CONTROLLER_ON_SETTINGS_ERROR = "OnSettingsError";
	public static final String CONTROLLER_ON_SETTINGS_TAP = "OnSettingsTap";
	//Web view
	public static final String CONTROLLER_INVOKE_ON_WEB_VIEW_DID_DISAPPEAR = "InvokeOnWebViewDidDisappear";
	public static final String CONTROLLER_INVOKE_ON_WEB_VIEW_WILL_APPEAR = "InvokeOnWebViewWillAppear";
	public static final String CONTROLLER_ON_WEB_VIEW_CUSTOM_LINK = "OnWebViewCustomLink";

	// Parents
	public static final String CONTROLLER_INVOKE_ON_PARENTS_WEB_VIEW_DID_DISAPPEAR = "InvokeOnParentsWebViewDidDisappear";
	public static final String CONTROLLER_INVOKE_ON_PARENTS_WEB_VIEW_WILL_APPEAR = "InvokeOnParentsWebViewWillAppear";
	public static final String CONTROLLER_ON_PARENTS_ERROR = "OnParentsError";
	public static final String CONTROLLER_ON_PARENTS_TAP = "OnParentsTap";

	// Promo
	public static final String CONTROLLER_INVOKE_ON_PROMO_WEB_VIEW_DID_DISAPPEAR = "InvokeOnPromoWebViewDidDisappear";
	public static final String CONTROLLER_INVOKE_ON_PROMO_WEB_VIEW_WILL_APPEAR = "InvokeOnPromoWebViewWillAppear";
	public static final String CONTROLLER_ON_PROMO_ERROR = "OnPromoError";
	public static final String CONTROLLER_ON_PROMO_TAP = "OnPromoTap";
	
	/**
	 * UnitySendMessage invokes functionName on the Unity object named receiverObject, passing
	 * message as its one string argument. It returns nothing to the caller, and a null message is
	 * logged as the text null, then passed on unchanged.
	 */
	public static void sendMessage(String receiverObject, String functionName, String message) {
		Logging.log(TAG, "sendMessage(" + receiverObject + ", " + functionName + ", '" + (message != null ? message : "null") + "')");
		UnityPlayer.UnitySendMessage(receiverObject, functionName, message);
	}
}
