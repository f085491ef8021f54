/*
 * Static helpers used across the app's screens: toasts, the soft keyboard, dp-to-pixel conversion,
 * raw resource reading, MD5 hashing, the store rating dialog and feedback e-mail, Google account
 * lookup, title casing, screen size, and saving views as PNG files under external storage. Most
 * helpers take a Context or Activity and act at once, keeping no state beyond two directory paths.
 * The rating dialog leads either to getMarketUrl or to sendFeedbackEmail, and saveViewAsImage
 * writes into the temp directory that clearTempDir empties. The later block mostly forwards to
 * earlier methods or to AppInfo under other names.
 */
package com.jalrono.lib.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings.Secure;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtils {

	// @formatter:off

    private static String className = AppUtils.class.getSimpleName();

	public static void showNoInternetToast(final Activity context) {
		Toast.makeText(context, context.getResources().getString(AppResources.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
	}

	public static void showSoftKeyboard(final Activity context, View view) {
		view.requestFocus();
		// Focus is requested first so the input method attaches to this view; SHOW_IMPLICIT marks
		// the request as one the user did not explicitly make.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyboard(final Activity ctx) {
		// Does nothing when no view has focus, because the window token is taken from the focused
		// view.
		if (ctx.getCurrentFocus() != null) {
			((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).
					hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Works from a window token alone, so it can hide the keyboard without any focused view.
	 */
	public static void hideKeyboardFromWindow(final Context ctx, IBinder token) {
		((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(token, 0);
	}

	/** The pixels of a density-independent size, unrounded. */
	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 and truncating: at density 1.5, 3 dp gives 4.5 +
	 * 0.5 = 5 px; a negative size truncates toward zero, so -3 dp gives -4.0, which is -4.
	 */
	public static int dpToPx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (dp * scale + 0.5f);

		return pixels;
	}

	public static String readRawResource(Context context, int rawResourceId) {
		String content = null;
		try (InputStream is = context.getResources().openRawResource(rawResourceId)) {
	         // Sizes the buffer from available() and fills it with a single read, then decodes
	         // with the platform default charset; on any exception the stack trace is printed and
	         // null is returned.
	         byte[] b = new byte[is.available()];
	         is.read(b);
	         content = new String(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * get a string encoded as MD5 string
	 * 
	 * @param string string to encode
	 * @return MD5'ed string
	 */
	public static String md5(String string) {
		// Stays empty if the MD5 algorithm is unavailable, since that exception is swallowed.
		String result = "";
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input is hashed as that
			// charset's bytes.
			md.update(string.getBytes());
			byte[] digest = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
				// "ffffffff"; the padding then keeps two digits per byte (0x0a gives "a", then
				// "0a"), so the 16-byte digest always yields 32 lowercase hex characters.
				String byteString = Integer.toHexString(0xFF & digest[i]);
				while (byteString.length() < 2) {
					byteString = "0" + byteString;
				}
				hexString.append(byteString);
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	public static String getMarketUrl(Context context) {
		// Four known package names map to their store details URI; any other package leaves the
		// result null.
		String result = null;
		String packageName = context.getApplicationContext().getPackageName();
		if ("com.jalrono.train.ixitrain".equals(packageName)) {
			result = "market://details?id=com.jalrono.train.ixitrain";
		} else if ("com.jalrono.mypnr".equals(packageName)) {
			result = "market://details?id=com.jalrono.mypnr";
		} else if ("com.jalrono".equals(packageName)) {
			result = "market://details?id=com.jalrono";
		} else if ("com.jalrono.cabs".equals(packageName)) {
			result = "market://details?id=com.jalrono.cabs";
		}
		return result;
	}

	public static void showRateDialog(final Context context, final File attachment) {

		// The dialog is cancelable, so Back dismisses it with neither a rating nor feedback.
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage("If you enjoy using " + AppInfo.getAppName(context)
                + ", please take a moment to rate the app. Thank you for your support!")
				.setTitle("Rate " + AppInfo.getAppName(context))
				.setCancelable(true)
				.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(getMarketUrl(context))));
					}
				})
				.setNegativeButton("Just send a Feedback", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The attachment given to showRateDialog is carried through into the
							// feedback mail.
							String subject = feedbackSubject(context);
							sendFeedbackEmail(context, attachment, subject, null);
						}
					});
		ad.show();
	}

	private static String feedbackSubject(final Context context) {
		return "Your Feedback for " + AppInfo.getAppName(context) + " v" + AppInfo.getAppVersion(context) +  " (Android)";
	}

	/**
	 * sends feedback with specified attachment
	 */
	public static void sendFeedbackEmail(Context context, File attachment, String subject, String message) {
		// ACTION_SENDTO with a mailto URI limits the handlers to e-mail apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO);


        String email = "feedback@support.example";
        // The subject is URI-encoded so spaces, ampersands and question marks stay inside the
        // subject parameter of the mailto URI.
        String mailto = "mailto:" + email + "?subject=" + Uri.encode(subject);

        intent.setData(Uri.parse(mailto));
        if (message != null) {
        	intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        try {
	        // The file is attached only when it can be read; an exception from the check skips the
	        // attachment after printing it.
	        if (attachment != null && attachment.canRead()) {
		        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
	        }
        }  catch (Exception ex) {
        	ex.printStackTrace();
        }
        try {
            // If no app handles the intent, the exception is printed and no mail is sent.
            context.startActivity(intent);
        } catch (Exception actNotFound) {
	        actNotFound.printStackTrace();
        }
	}

	public static List<String> getGoogleAccounts(Context context) {
		List<String> result = new ArrayList<String>();
		try {
			AccountManager manager = AccountManager.get(context);
			Account[] accounts = manager.getAccounts();
			for (Account account : accounts) {
				// Only accounts of type "com.google" are kept, in the order AccountManager returns
				// them.
				if (account.type.equals("com.google")) {
					result.add(account.name);
				}
			}
			// Side effect: every call, including those through getPrimaryAccountName and its
			// aliases, sets the first such account as the Crashlytics user e-mail.
			if (result.size() > 0) {
				com.crashlytics.android.Crashlytics.setUserEmail(result.get(0));
			}
		} catch (Exception ex) {
			// Any exception ends the scan with the names collected so far; the list returned is
			// never null.
			ex.printStackTrace();
		}
        return result;
	}

	public static String getPrimaryAccountName(Context context) {
		String result = null;
		List<String> accounts = AppUtils.getGoogleAccounts(context);
		// Returns null when no Google account is found.
		if (!accounts.isEmpty()) {
			result = accounts.get(0);
		}
		return result;
	}

	public static float scaleByDensity(float input, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mDensityLevel = dm.densityDpi;
		// densityDpi / 160 is the scale from the 160 dpi baseline: at 480 dpi an input of 10
		// becomes 30.
		float scaleFactor = (float) (mDensityLevel / 160.0f);
		return input * scaleFactor;
	}

	public static String getAndroidId(Context context) {
		return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	}

	/**
	 * converts input string to title case like "The Lord Of The Rings"
	 */
	public static String toTitleCase(String input) {
		if (input == null) {
			return null;
		} else {
			StringBuilder titleCase = new StringBuilder(input);
			int length = titleCase.length();
			boolean nextTitleCase = true;
			// Whitespace is kept as is and sets the flag, the first non-whitespace after it is
			// title-cased and the rest lowercased: "the  lORD" becomes "The  Lord"; leading
			// whitespace does not use up the flag.
			for (int i = 0; i < length; i++) {
				char c = titleCase.charAt(i);
				if (nextTitleCase) {
					if (!Character.isWhitespace(c)) {
						titleCase.setCharAt(i, Character.toTitleCase(c));
						nextTitleCase = false;
					}
				} else if (Character.isWhitespace(c)) {
					nextTitleCase = true;
				} else {
					titleCase.setCharAt(i, Character.toLowerCase(c));
				}
			}
			return titleCase.toString();
		}
	}

	@SuppressLint("NewApi")
	public static int[] getScreenSize(Context context) {
		// Index 0 holds the width and index 1 the height, in pixels.
		int[] result = new int[2];
		// determine the size of the screen
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// From JELLY_BEAN_MR1 on the size comes from getSize; older versions fall back to the
		// deprecated getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point size = new Point();
			display.getSize(size);
			result[0] = size.x;
			result[1] = size.y;
		} else {
			//noinspection deprecation
			result[0] = display.getWidth();
			//noinspection deprecation
			result[1] = display.getHeight();
		}
		return result;
	}

	public static File saveViewAsImage(View view, String fileName) {
		File result = null;
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		if (view.getDrawingCache() != null) {
			// The cached bitmap is copied before the cache is disabled, because disabling it may
			// release the cached bitmap.
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		    view.setDrawingCacheEnabled(false);
			// Returns null when the view produced no drawing cache.
			result = saveBitmap(bitmap, fileName, tempDir);
		}
		return result;
	}

	public static File saveBitmap(Bitmap bitmap, String fileName, String path) {
		File targetFile = null;
		File pathFile = new File(path);
		// Creates any missing directories; the mkdirs result is not checked.
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		targetFile = new File(path, fileName);
		try (FileOutputStream fos = new FileOutputStream(targetFile)) {
			// PNG is lossless, so the compressor ignores the quality value 85.
			bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
			fos.flush();
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The File is returned even when writing failed and the exception was only printed, so a
		// returned file does not prove the image was saved.
		return targetFile;
	}

	public static void clearTempDir() {
		File dir = new File(tempDir);
		if (dir.isDirectory()) {
			// Only plain files directly inside are deleted; subdirectories and their contents
			// stay, and failed deletes are ignored.
			if (dir.listFiles() != null) {
				for (File file : dir.listFiles()) {
					if (!file.isDirectory()) {
						file.delete();
					}
				}
			}
		}
	}

	public static File getQuoteFile(String quote) {
		File dir = new File(quotesDir);
		// Makes sure the quotes directory exists, then returns the named file only if it is
		// already there, otherwise null.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(quotesDir, quote);
		return file.exists() ? file : null;
	}

	/**
	 * Both paths are computed once, at class initialization, from the external storage root.
	 */
	private static String tempDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalrono/temp";

	public static String quotesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalrono/quotes";

	/**
	 * Upper-cases with a fixed locale so the text does not depend on the device language, giving
	 * 32 upper-case hex characters.
	 */
	public static String getDeviceIdHash(Context context) {
		String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		return md5(androidId).toUpperCase(Locale.ENGLISH);
	}

	// @formatter:on
	public static void showNoNetworkMessage(Context context) {
		// Shows the same message as showNoInternetToast but accepts any Context rather than an
		// Activity.
		Toast.makeText(context, context.getString(AppResources.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
	}

	public static void showNoInternetMessage(Context context) {
		showNoNetworkMessage(context);
	}

	public static void hideKeyboard(Activity activity) {
		hideSoftKeyboard(activity);
	}

	/** Whether the caller-ID app that signs a user in with the phone's number is there to use. */
	public static boolean isTruecallerUsable(Context context) {
		return new com.truecaller.android.sdk.TrueButton(context).isUsable();
	}

	/** Limits an input to maxLength characters; a length of 0 or less sets no limit. */
	public static void setMaxLength(android.widget.EditText editText, int maxLength) {
		// Replaces every existing input filter on the field, not just an earlier length limit: 10
		// keeps at most 10 characters, while 0 clears all filters.
		editText.setFilters(maxLength > 0 ? new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)}
				: new android.text.InputFilter[0]);
	}

	public static void hideKeyboard(Context context, IBinder token) {
		hideKeyboardFromWindow(context, token);
	}

	public static float convertDpToPixel(float dp, Context context) {
		// Same formula as the float dpToPx, unrounded.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static List<String> getAccountEmails(Context context) {
		return getGoogleAccounts(context);
	}

	public static String getAccountEmail(Context context) {
		// These account methods all go through getGoogleAccounts, so each call also sets the
		// Crashlytics user e-mail.
		return getPrimaryAccountName(context);
	}

	public static String getPrimaryEmail(Context context) {
		return getPrimaryAccountName(context);
	}

	public static String getUserEmail(Context context) {
		return getPrimaryAccountName(context);
	}

	public static String getAppName(Context context) {
		return AppInfo.getAppName(context);
	}

	public static String getVersionName(Context context) {
		return AppInfo.getVersionName(context);
	}

	public static int getVersionCode(Context context) {
		return AppInfo.getVersionCode(context);
	}

	public static boolean isDebuggable(Context context) {
		return AppInfo.isDebuggable(context);
	}

	/** Mails the given dump to the feedback address. */
	public static void sendFeedbackDump(Context context, File dump) {
		// Builds the same subject text as feedbackSubject, but takes the version from
		// getVersionName instead of getAppVersion.
		sendFeedbackEmail(context, dump, "Your Feedback for " + AppInfo.getAppName(context) + " v" + AppInfo.getVersionName(context) + " (Android)", null);
	}
}
