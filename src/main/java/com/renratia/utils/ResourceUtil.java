/*
 * Maps string names to Android resource identifiers of the running app's package, so code can
 * reach layouts, views, strings, booleans and other resources without compile-time R references.
 * Each lookup passes a type name and the package name from the given Context to
 * Resources.getIdentifier, then reads the value or view for that identifier. The name constants
 * are the keys for these lookups. resourceTypeMap pairs a subset of them with the type they are
 * expected under, and LogResourceUtil walks that map to log how each pair resolves.
 */
package com.renratia.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.renratia.Logging;

import java.util.HashMap;
import java.util.Map;

public class ResourceUtil {
	private static final String TAG = "ResourceUtil";
	
	public enum ResourceType {
		STRING, BOOL, LAYOUT, INTEGER, ANIM, ID, DRAWABLE, STYLE
	}
	
	/**
	 * Constant names are lower case because getResourceIdentifier passes type.toString(), which is
	 * the enum name, as the resource type. For example, DefType.anim with fade_in resolves the
	 * app's anim resource named fade_in.
	 */
	public enum DefType {
		integer, layout, anim, id, drawable, style, string, bool, assets , raw
	}
	
	/**
	 * Each constant's value, not its field name, is the resource name passed as the id argument of
	 * the lookups below. It must match the resource as declared in the app's resources.
	 */
	public static final String google_play_license_key = "google_play_license_key";
	public static final String intro_video = "intro_video";
	public static final String adjust_app_token = "adjust_app_token";
	public static final String adjust_production_environment = "adjust_production_environment";
	public static final String mixpanel_app_name = "mixpanel_app_name";
	public static final String mixpanel_token = "mixpanel_token";
	
	public static final String downloader = "downloader";
	public static final String fade_in = "fade_in";
	public static final String fade_out = "fade_out";
	public static final String none = "none";
	
	public static final String build_for_amazon = "build_for_amazon";
	public static final String is_system_app = "is_system_app";
	public static final String uses_apk_expansion = "uses_apk_expansion";
	public static final String is_landscape_app = "is_landscape_app";
	
	public static final String video_input_receiver = "video_input_receiver";
	public static final String native_player_container = "native_player_container";
	public static final String video = "video";

	public static final String unlicensed_title = "unlicensed.title";
	public static final String unlicensed_message = "unlicensed.message";
	public static final String unlicensed_positive = "unlicensed.positive";
	public static final String unlicensed_negative = "unlicensed.negative";
	
	public static final String disable_crashlytics = "disable_crashlytics";
	public static final String kindle_free_time_unlimited = "kindle_free_time_unlimited";
	public static final String more_apps_enabled = "more_apps_enabled";
	
	public static final String toca_webview = "toca_webview";
	public static final String webview = "webview";
	public static final String toca_promotile = "toca_promotile";
	public static final String promo_tile = "promo_tile";
	public static final String tb_webview = "tb_webview";
	public static final String tb_homebutton = "tb_homebutton";
	
	public static final String defaultswitch = "defaultswitch";
	public static final String defaultswitch_checkbox = "defaultswitch_checkbox";
	
	public static final String error_title = "error.title";
	public static final String error_neutral = "error.neutral";
	
	public static final String loader_back = "loader_back";
	public static final String loader_middle = "loader_middle";
	public static final String loader_front = "loader_front";
	public static final String forparents = "forparents";
	public static final String settings = "settings";
	public static final String backbutton = "backbutton";
	public static final String homebutton = "homebutton";
	
	public static final String downloadingTextView = "downloadingTextView";
	public static final String downloadingProgress = "downloadingProgress";
	
	public static final String activity_renratia_webview = "activity_renratia_webview";
	public static final String activity_renratia_native = "activity_renratia_native";
	public static final String activity_texture_video = "activity_texture_video";
	public static final String activity_video_playback = "activity_video_playback";
	
	public static final String video_texture_container = "video_texture_container";
	public static final String video_texture_touchreceiver = "video_texture_touchreceiver";
	public static final String video_texture_surface = "video_texture_surface";
	public static final String video_texture_close = "video_texture_close";
	
	public static final String video_rootlayout = "video_rootlayout";
	public static final String video_playback_rootlayout = "video_playback_rootlayout";
	public static final String video_playback = "video_playback";
	public static final String video_playback_close = "video_playback_close";
	public static final String video_playback_closebutton = "video_playback_close";
	public static final String video_playback_closebutton_two = "video_playback_close_two";
	
	public static final String activity_video_callback = "activity_video_callback";
	
	//Custom xml
	public static final String TocaGrowToolWebViewFullScreenTheme = "TocaGrowToolWebViewFullScreenTheme";
	
	public static final String needs_sensitive_landscape_orientation = "needs_sensitive_landscape_orientation";
	

	/**
	 * Pairs resource names with the type they are checked under, and only LogResourceUtil reads
	 * it. It is filled by an instance initializer of an anonymous HashMap subclass when the class
	 * loads. A HashMap holds one type per key, so a name put twice keeps the type from its last
	 * put.
	 */
	private static Map<String, ResourceUtil.DefType> resourceTypeMap = new HashMap<String, DefType>() {
		{
		put(google_play_license_key, DefType.string);
		put(intro_video, DefType.string);
		put(adjust_app_token, DefType.string);
		put(adjust_production_environment, DefType.bool);
		put(mixpanel_app_name, DefType.string);
		put(mixpanel_token, DefType.string);
		
		put(build_for_amazon, DefType.bool);
		put(is_system_app, DefType.bool);
		put(uses_apk_expansion, DefType.bool);
		
		put(is_landscape_app, DefType.bool);
		put(disable_crashlytics, DefType.bool);
		put(kindle_free_time_unlimited, DefType.bool);
		put(more_apps_enabled, DefType.bool);
		
		put(fade_in, DefType.anim);
		put(fade_out, DefType.anim);
		put(none, DefType.anim);
		
		put(downloader, DefType.layout);
		put(activity_renratia_webview, DefType.layout);
		put(defaultswitch, DefType.layout);
		put(activity_video_callback, DefType.layout);
		put(webview, DefType.layout);
		put(promo_tile, DefType.layout);
		put(activity_renratia_native, DefType.layout);
		
		put(downloadingTextView, DefType.id);
		put(downloadingProgress, DefType.id);
		put(tb_webview, DefType.id);
		put(tb_homebutton, DefType.id);
		put(defaultswitch, DefType.id);
		put(defaultswitch_checkbox, DefType.id);
		
		put(video, DefType.id);
		put(toca_webview, DefType.id);
		put(toca_promotile, DefType.id);
		put(video_input_receiver, DefType.id);
		put(native_player_container, DefType.id);
		
		put(unlicensed_title, DefType.string);
		put(unlicensed_message, DefType.string);
		put(unlicensed_positive, DefType.string);
		put(unlicensed_negative, DefType.string);
		put(error_title, DefType.string);
		put(error_neutral, DefType.string);
		
		put(loader_back, DefType.drawable);
		put(loader_middle, DefType.drawable);
		put(loader_front, DefType.drawable);
		
		put(forparents, DefType.drawable);
		put(settings, DefType.drawable);
		put(backbutton, DefType.drawable);
		put(homebutton, DefType.drawable);
		
		put(TocaGrowToolWebViewFullScreenTheme, DefType.style);
		}
	};
	
	/**
	 * Resolves id under the id type, then searches the activity's current view hierarchy for it.
	 * Call it after the activity's layout is set, so that the view is there to find.
	 */
	public static View findViewById(Activity activity, String id) {
		return activity.findViewById(getResourceIdentifier(activity, id, DefType.id));
	}
	
	/**
	 * Looks the name up under the bool type. A missing name gives identifier 0, and getBoolean
	 * then throws Resources.NotFoundException rather than returning false.
	 */
	public static Boolean getResourceBoolean(Context context, String id) {
		return context.getResources().getBoolean(context.getResources().getIdentifier(id, "bool", context.getPackageName()));
	}
	
	/**
	 * Returns 0, not null, when no resource of that name and type exists in the package, because
	 * that is how getIdentifier reports a miss.
	 */
	public static Integer getResourceIdentifier(Context context, String id, DefType type) {
		return context.getResources().getIdentifier(id, type.toString(), context.getPackageName());
	}
	
	/**
	 * A name that does not resolve under the given type gives identifier 0, and getInteger then
	 * throws Resources.NotFoundException.
	 */
	public static Integer getResourceInteger(Context context, String id, DefType type) {
		return context.getResources().getInteger(context.getResources().getIdentifier(id, type.toString(), context.getPackageName()));
	}
	
	/**
	 * Works like getResourceBoolean, but for string resources, so a missing name throws instead of
	 * yielding null.
	 */
	public static String getResourceString(Context context, String id) {
		return context.getResources().getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));
	}
	
	/**
	 * Logs one line per resourceTypeMap entry, in HashMap iteration order, which is unspecified.
	 * Names that are not in the map are never checked.
	 */
	public static final void LogResourceUtil(Context context) {
		for (Map.Entry<String, DefType> entry : resourceTypeMap.entrySet()) {
			Logging.log(TAG, logMessageForResource(context, entry.getKey(), entry.getValue()));
		}
	}
	
	/**
	 * getIdentifier does not throw on a miss, so an unresolved name still logs as ok with
	 * identifier 0. The error branch only covers exceptions raised by the lookup itself.
	 */
	private static String logMessageForResource(Context context, String key, DefType type) {
		try {
			return key + " (" + type.toString() + ")" + ": ok -> " + getResourceIdentifier(context, key, type) + "\n";
		} catch (Exception e) {
			return key + " (" + type.toString() + ")" + ": error -> " + e.getMessage();
		}
	}
}
