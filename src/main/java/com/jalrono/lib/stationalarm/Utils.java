/*
 * Builds the subject and body of a feedback email. The subject names the app and its version. The
 * body lists device build fields, the time zone, the automatic time zone setting and a client id.
 * It ends with a prompt line and a dashed rule, under which the user types.
 */
package com.jalrono.lib.stationalarm;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.jalrono.lib.utils.ClientIdentifier;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.LineSeparator;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Utils {

	public static String getFeedbackSubject(Context context){
		return "Your Feedback for " + AppUtils.getAppName(context) + " v" + AppUtils.getVersionName(context)
				+ " (Android) - station alarm";
	}

	public static String getFeedbackMailBody(Context context){
		StringBuilder messageBuilder = new StringBuilder(
				"Device Info");
		messageBuilder.append(LineSeparator.SEPARATOR).append(LineSeparator.SEPARATOR);
		messageBuilder.append("API Level: ").append(Build.VERSION.SDK_INT)
				.append(LineSeparator.SEPARATOR);
		messageBuilder.append("Brand: ").append(Build.BRAND).append(LineSeparator.SEPARATOR);
		messageBuilder.append("Manufacturer: ").append(Build.MANUFACTURER)
				.append(LineSeparator.SEPARATOR);
		messageBuilder.append("Device: ").append(Build.DEVICE).append(LineSeparator.SEPARATOR);
		messageBuilder.append("Model: ").append(Build.MODEL).append(LineSeparator.SEPARATOR);
		messageBuilder.append("Product: ").append(Build.PRODUCT).append(LineSeparator.SEPARATOR);
		// The Integer is taken as milliseconds since the epoch, and the Z pattern prints the
		// default zone's offset at that instant, e.g. +0530, not the raw number.
		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		String tz = sdf.format(Integer.valueOf(TimeZone.getDefault()
				.getRawOffset()));
		messageBuilder.append("Device Timezone: ")
				.append(TimeZone.getDefault().getDisplayName()).append(" GMT")
				.append(tz).append(LineSeparator.SEPARATOR);
		messageBuilder
				.append("Automatic Timezone: ")
				.append("1".equals(Settings.System.getString(context.getContentResolver(),
						Settings.System.AUTO_TIME_ZONE))).append(LineSeparator.SEPARATOR);
		ClientIdentifier
				uniqueId = new ClientIdentifier(
						context);
		// Two separators close the device block, leaving a blank line before the prompt.
		messageBuilder.append("Unique Id: ").append(uniqueId.getClientId().toString())
				.append(LineSeparator.SEPARATOR).append(LineSeparator.SEPARATOR);
		messageBuilder.append("Please type your message below this line")
				.append(LineSeparator.SEPARATOR);
		messageBuilder
				.append("----------------------------------------------------------------")
				.append(LineSeparator.SEPARATOR).append(LineSeparator.SEPARATOR);
		return messageBuilder.toString();
	}
}
