/*
 * Stores the app's user settings in Android SharedPreferences in private mode (mode 0), and gives
 * each value its own preference file named after its key, so "Pin" lives in file "Pin" under key
 * "Pin". The Twitter account fields are the exception and share the one file "twitter_oauth". Each
 * setter and getter pair must use the same file and key string, or reads silently return the
 * default. Getters return a per-type default when nothing is stored. ClearSharePref removes the
 * stored values so the getters fall back to those defaults, but it leaves the device token in
 * place.
 */
package com.quabetro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferenceUtils {

	/**
	 * commit() writes synchronously, blocking the calling thread until the value is on disk. The
	 * boolean it returns is dropped here, as in every setter in this class, so a failed write goes
	 * unnoticed.
	 */
	public static void setUserID(Context context,String UserId){
		SharedPreferences settings=context.getSharedPreferences("UserId", 0);
		//map user id to username	
		 settings.edit().putString("UserId",UserId).commit();
		}
	
	/**
	 * Returns null until setUserID has stored a value, and again after ClearSharePref removes it,
	 * so callers must handle null.
	 */
	public static String getUserID(Context context){
		SharedPreferences settings=context.getSharedPreferences("UserId", 0);
		return settings.getString("UserId", null);
	}
	
	public static void setUserName(Context context,String UserName){
		SharedPreferences settings=context.getSharedPreferences("UserName", 0);
		 settings.edit().putString("UserName",UserName).commit();
		}
	
	/**
	 * Null both before any name is saved and after ClearSharePref.
	 */
	public static String getUserName(Context context){
		SharedPreferences settings=context.getSharedPreferences("UserName", 0);
		return settings.getString("UserName", null);
	}
	
	public static void setPhoneNumber(Context context,String PhoneNumber){
		SharedPreferences settings=context.getSharedPreferences("PhoneNumber", 0);
		 settings.edit().putString("PhoneNumber",PhoneNumber).commit();
		}
	
	public static String getPhoneNumber(Context context){
		SharedPreferences settings=context.getSharedPreferences("PhoneNumber", 0);
		return settings.getString("PhoneNumber", null);
	}
	
	public static void setLocation(Context context,String Location){
		SharedPreferences settings=context.getSharedPreferences("Location", 0);
		 settings.edit().putString("Location",Location).commit();
		}
	
	/**
	 * Null when unset. Unrelated to getLocationTwitter, which reads a different file and key.
	 */
	public static String getLocation(Context context){
		SharedPreferences settings=context.getSharedPreferences("Location", 0);
		return settings.getString("Location", null);
	}
	
	
	/**
	 * Saved as an int in its own "Pos" file. The getter's -1 default marks that no position was
	 * saved, for example on first run or after a clear.
	 */
	public static void setCountryCodePosition(Context context,int Position){
		SharedPreferences settings=context.getSharedPreferences("Pos", 0);
		 settings.edit().putInt("Pos",Position).commit();
		}
	
	/**
	 * -1 is not a valid array index, so check for it before using the result to index anything.
	 */
	public static int getCountryCodePosition(Context context){
		SharedPreferences settings=context.getSharedPreferences("Pos", 0);
		return settings.getInt("Pos", -1);
	}
	
	/**
	 * Kept as an int, so any leading zeros are already gone by the time it arrives. For example, a
	 * PIN typed as 0123 must be parsed by the caller and comes back as 123.
	 */
	public static void setPinCode(Context context,int Pin){
		SharedPreferences settings=context.getSharedPreferences("Pin", 0);
		 settings.edit().putInt("Pin",Pin).commit();
		}
	
	public static int getPinCode(Context context){
		SharedPreferences settings=context.getSharedPreferences("Pin", 0);
		return settings.getInt("Pin", -1);
	}
	
	public static void setImageUrl(Context context,String url){
		SharedPreferences settings=context.getSharedPreferences("URL", 0);
		 settings.edit().putString("URL",url).commit();
		}
	
	/**
	 * Unlike the other string getters, this one defaults to the empty string rather than null, so
	 * the result is non-null even when no URL is stored.
	 */
	public static String getImageUrl(Context context){
		SharedPreferences settings=context.getSharedPreferences("URL", 0);
		return settings.getString("URL", "");
	}
	
	public static void setTermsandConditions(Context context,Boolean isAccept){
		SharedPreferences settings=context.getSharedPreferences("termcondition", 0);
		 settings.edit().putBoolean("termcondition",isAccept).commit();
		}
	
	/**
	 * Returns false until acceptance is saved, so an unset value reads the same as an explicit
	 * false.
	 */
	public static boolean getTermsandConditions(Context context){
		SharedPreferences settings=context.getSharedPreferences("termcondition", 0);
		return settings.getBoolean("termcondition", false);
	}
	
	public static void setBlockNotification(Context context,boolean value){
		SharedPreferences settings=context.getSharedPreferences("Block_Notification", 0);
		 settings.edit().putBoolean("Block_Notification",value).commit();
		}
	
	/**
	 * Defaults to true when unset, so a fresh install or a cleared store reports this flag as
	 * true. The helper and alarm getters below follow the same rule.
	 */
	public static boolean getBlockNotification(Context context){
		SharedPreferences settings=context.getSharedPreferences("Block_Notification", 0);
		return settings.getBoolean("Block_Notification", true);
	}
	
	public static void setHelperNotification(Context context,boolean value){
		SharedPreferences settings=context.getSharedPreferences("Helper_Notification", 0);
		 settings.edit().putBoolean("Helper_Notification",value).commit();
		}
	
	public static boolean getHelperNotification(Context context){
		SharedPreferences settings=context.getSharedPreferences("Helper_Notification", 0);
		return settings.getBoolean("Helper_Notification", true);
	}
	
	
	public static boolean getAlarmNotification(Context context){
		SharedPreferences settings=context.getSharedPreferences("Alarm_Notification", 0);
		return settings.getBoolean("Alarm_Notification", true);
	}
	
	public static void setAlarmNotification(Context context,boolean value){
		SharedPreferences settings=context.getSharedPreferences("Alarm_Notification", 0);
		 settings.edit().putBoolean("Alarm_Notification",value).commit();
		}
	
	/**
	 * Kept in its own "deviceToken" file, which ClearSharePref never touches, so the token
	 * survives a clear.
	 */
	public static void setDeviceToken(Context context,String redId){
		SharedPreferences settings=context.getSharedPreferences("deviceToken", 0);
		 settings.edit().putString("deviceToken",redId).commit();
		}
	
	public static String getDeviceToken(Context context){
		SharedPreferences settings=context.getSharedPreferences("deviceToken", 0);
		return settings.getString("deviceToken", null);
	}
	
	public static void setLanguage(Context context,String Language){
		SharedPreferences settings=context.getSharedPreferences("Language", 0);
		 settings.edit().putString("Language",Language).commit();
		}
	
	/**
	 * Null means no language has been saved yet.
	 */
	public static String getLanguage(Context context){
		SharedPreferences settings=context.getSharedPreferences("Language", 0);
		return settings.getString("Language", null);
	}
	
	/*Twitter values*/
	public static void setTwitterTokens(Context context, String key, String secret,String accestoken,String accesstokensecret,String name,String id,String imgUrl,String location){
		
		// Each key is put and committed in its own edit, so the eight values are written one after
		// another as eight disk writes rather than one batch. Each has a matching getter below
		// that reads it back from this file.
		SharedPreferences settings=context.getSharedPreferences("twitter_oauth", 0);
		settings.edit().putString("consumer_key", key).commit();
		settings.edit().putString("consumer_secret", secret).commit();
		settings.edit().putString("oauth_token", accestoken).commit();
		settings.edit().putString("oauth_token_secret", accesstokensecret).commit();
		settings.edit().putString("name", name).commit();
		settings.edit().putString("id", id).commit();
		settings.edit().putString("imageUrl", imgUrl).commit();
		settings.edit().putString("location", location).commit();
		
	}
	
	/**
	 * All the Twitter getters read the shared twitter_oauth file and return null for any key that
	 * setTwitterTokens has not stored.
	 */
	public static String getConsumerKey(Context context){
		SharedPreferences settings=context.getSharedPreferences("twitter_oauth", 0);
		return settings.getString("consumer_key", null);
	}
	
	public static String getConsumerSecret(Context context){
		SharedPreferences settings=context.getSharedPreferences("twitter_oauth", 0);
		return settings.getString("consumer_secret", null);
	}
	
	public static String getTwitterAccessToken(Context context){
		SharedPreferences settings=context.getSharedPreferences("twitter_oauth", 0);
		return settings.getString("oauth_token", null);
	}
	
	public static String getTwitterAccessTokenSecret(Context context){
		SharedPreferences settings=context.getSharedPreferences("twitter_oauth", 0);
		return settings.getString("oauth_token_secret", null);
	}
	
	public static String getName(Context context){
		SharedPreferences settings=context.getSharedPreferences("twitter_oauth", 0);
		return settings.getString("name", null);
	}
	
	public static String getID(Context context){
		SharedPreferences settings=context.getSharedPreferences("twitter_oauth", 0);
		return settings.getString("id", null);
	}
	
	public static String getImageUrlTwiter(Context context){
		SharedPreferences settings=context.getSharedPreferences("twitter_oauth", 0);
		return settings.getString("imageUrl", null);
	}
	public static String getLocationTwitter(Context context){
		SharedPreferences settings=context.getSharedPreferences("twitter_oauth", 0);
		return settings.getString("location", null);
	}
	
	/**
	 * Walks the preference files one at a time, each with its own commit. The contains() check
	 * lets a file without its key skip the write entirely.
	 */
	public static void ClearSharePref(Context context){
		
		  SharedPreferences UserId = context.getSharedPreferences("UserId", 0);
	      if (UserId.contains("UserId")) {
	        
	            SharedPreferences.Editor editor = UserId.edit();
	            editor.remove("UserId");
	            editor.commit();
	        }
	      
	      SharedPreferences UserName = context.getSharedPreferences("UserName", 0);
	      if (UserName.contains("UserName")) {
	        
	            SharedPreferences.Editor editor = UserName.edit();
	            editor.remove("UserName");
	            editor.commit();
	        }
	      
	      

	      SharedPreferences PhoneNumber = context.getSharedPreferences("PhoneNumber", 0);
	      if (PhoneNumber.contains("PhoneNumber")) {
	        
	            SharedPreferences.Editor editor = PhoneNumber.edit();
	            editor.remove("PhoneNumber");
	            editor.commit();
	        }
	      

	      SharedPreferences Location = context.getSharedPreferences("Location", 0);
	      if (Location.contains("Location")) {
	        
	            SharedPreferences.Editor editor = Location.edit();
	            editor.remove("Location");
	            editor.commit();
	        }
	      

	      SharedPreferences Pos = context.getSharedPreferences("Pos", 0);
	      if (Pos.contains("Pos")) {
	        
	            SharedPreferences.Editor editor = Pos.edit();
	            editor.remove("Pos");
	            editor.commit();
	        }

	      SharedPreferences Pin = context.getSharedPreferences("Pin", 0);
	      if (Pin.contains("Pin")) {
	        
	            SharedPreferences.Editor editor = Pin.edit();
	            editor.remove("Pin");
	            editor.commit();
	        }
	      

	      
	      SharedPreferences URL = context.getSharedPreferences("URL", 0);
	      if (URL.contains("URL")) {
	        
	            SharedPreferences.Editor editor = URL.edit();
	            editor.remove("URL");
	            editor.commit();
	        }
	      
	      SharedPreferences termcondition = context.getSharedPreferences("termcondition", 0);
	      if (termcondition.contains("termcondition")) {
	        
	            SharedPreferences.Editor editor = termcondition.edit();
	            editor.remove("termcondition");
	            editor.commit();
	        }
	      
	      SharedPreferences Block_Notification = context.getSharedPreferences("Block_Notification", 0);
	      if (Block_Notification.contains("Block_Notification")) {
	        
	            SharedPreferences.Editor editor = Block_Notification.edit();
	            editor.remove("Block_Notification");
	            editor.commit();
	        }
	      
	      SharedPreferences Helper_Notification = context.getSharedPreferences("Helper_Notification", 0);
	      if (Helper_Notification.contains("Helper_Notification")) {
	        
	            SharedPreferences.Editor editor = Helper_Notification.edit();
	            editor.remove("Helper_Notification");
	            editor.commit();
	        }
	      
	      // No contains() check here: removing an absent key does nothing, so this line always
	      // commits.
	      context.getSharedPreferences("Alarm_Notification", 0).edit().remove("Alarm_Notification").commit();
	      
SharedPreferences Language_Notification = context.getSharedPreferences("Language", 0);
	      if (Language_Notification.contains("Language")) {
	        
	            SharedPreferences.Editor editor = Language_Notification.edit();
	            editor.remove("Language");
	            editor.commit();
	        }
	      
	      
	      // The Twitter file is touched only when an access token is present, so a file holding
	      // other Twitter keys but no oauth_token keeps all of them.
	      SharedPreferences twitterAccessToken = context.getSharedPreferences("twitter_oauth", 0);
	      if (twitterAccessToken.contains("oauth_token")) {
	    	  Log.e("twitter", "twitter");
	           
	            SharedPreferences.Editor editor = twitterAccessToken.edit();
	            editor.remove("oauth_token");
	            editor.remove("oauth_token_secret");
	            
	            editor.remove("name");
	            editor.remove("id");
	            
	            editor.remove("profile_url");
	            
	            editor.remove("location");
	            // Editor.clear() is applied first at commit regardless of call order, so the whole
	            // twitter_oauth file is emptied, including consumer_key, consumer_secret and
	            // imageUrl.
	            editor.clear();
	            editor.commit();
	        }
	
	      
	}
	
	
}
