/*
 * PNR passenger statuses (waiting list, RAC, confirmed, cancelled), each with a code, a display
 * message, a colour resource and a regex used to classify raw status text. getStatus and
 * getStatusColor test the patterns in declaration order, WL first, and the first match wins.
 */
package com.jalrono.mypnrlib.model;

import com.jalrono.mypnrlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum PNRStatusEnum {
	/**
	 * The WL and RAC patterns are case-sensitive and may match anywhere in the text, while CNF
	 * ignores case and is anchored at the start.
	 */
	WL("WL", "Waiting List", ".*(GNWL|PQWL|RLGN|RLWL|RSWL|RQWL|CKWL|DP|WL|W/L).*", R.color.wait_color), RAC(
			"RAC", "Reservation Against Cancellation",
			".*(RAC|R.{1,2}\\s+([,;\\-])*\\s+[0-9]{1,3}).*", R.color.rac_color), CNF(
			"CNF",
			"Confirmed",
			"(?i)^\\s*(CNF|CONFIRM|Confirmed|(([A-Z]{1,3}(?:\\d{1,2})?|[CD]\\d+[LU])([,;\\-\\s])+\\d{1,3})).*",
			R.color.confirmation_color), CAN("CAN",
			"Cancelled or Modified Passenger", ".*Can.*", R.color.cancel_color);

	private String statusCode;
	private String statusMessage;
	private String regex;
	/**
	 * Compiled once in the constructor; setRegex later changes only the stored string, and
	 * matching keeps using this pattern.
	 */
	private Pattern regexPattern;
	private int color;

	/**
	 * Filled by the static block in the order CNF, CAN, RAC, WL, which differs from declaration
	 * order.
	 */
	private static List<String> statusCodes = new ArrayList<String>();

	static {
		statusCodes.add(CNF.getStatusCode());
		statusCodes.add(CAN.getStatusCode());
		statusCodes.add(RAC.getStatusCode());
		statusCodes.add(WL.getStatusCode());
	}

	PNRStatusEnum(String statusCode, String statusMessage, String regex,
			int color) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		setRegex(regex);
		this.regexPattern = Pattern.compile(regex);
		setColor(color);
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	/**
	 * Uses find(), so a match anywhere in the text is enough unless the pattern itself is
	 * anchored. A null string makes the matcher throw.
	 */
	public boolean matches(String statusString) {
		Matcher matcher = regexPattern.matcher(statusString);
		return matcher.find();
	}

	/**
	 * For example "RLWL 5" is reported as WL, because WL is tested before RAC and its pattern
	 * finds "RLWL". Text that no pattern matches gives null.
	 */
	public static PNRStatusEnum getStatus(String statusString) {
		for (PNRStatusEnum status : PNRStatusEnum.values()) {
			if (status.matches(statusString)) {
				return status;
			}
		}
		return null;
	}

	/**
	 * Compares against display messages, not codes, ignoring case; "confirmed" gives CNF, while
	 * null or an unknown message gives null.
	 */
	public static PNRStatusEnum getStatusFromMessage(String statusMessage) {
		if (statusMessage != null) {
			for (PNRStatusEnum pnrStatus : PNRStatusEnum.values()) {
				if (pnrStatus.getStatusMessage().equalsIgnoreCase(statusMessage)) {
					return pnrStatus;
				}
			}
		}

		return null;
	}

	public static int getStatusColor(String statusString) {
		for (PNRStatusEnum status : PNRStatusEnum.values()) {
			if (status.matches(statusString)) {
				return status.getColor();
			}
		}
		// Fallback colour for text that no status pattern matches.
		return R.color.black;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

}
