/*
 * Holds the shared constant values: font file names, login page indices, intent extra keys, social
 * sign-in keys and permission lists, the preferences file name and its keys, order action, method
 * and status strings, device OS labels and location update intervals. It has no methods and no
 * state beyond these fields, and each nested class only groups related names.
 */
package com.prineria.calljack;

import java.util.Arrays;
import java.util.List;

public class Constants {

	/**
	 * This is a compile-time constant, so code that tests it has the value inlined. Changing it
	 * means recompiling those classes too.
	 */
	public static final boolean DEBUG = true;

	/**
	 * Font file names; a lookup by these strings must match the files' names exactly, including
	 * case.
	 */
	public final static String FONT_TYPE_SANS = "OpenSans-Regular.ttf";
	public final static String FONT_TYPE_SANS_BOLD = "OpenSans-Bold.ttf";
	public final static String FONT_TYPE_SANS_ITALIC = "OpenSans-Italic.ttf";
	
	public final static String FONT_TYPE_ROBOTO = "RobotoSlab-Regular.ttf";
	public final static String FONT_TYPE_ROBOTO_BOLD = "RobotoSlab-Bold.ttf";
	
	/**
	 * Consecutive page indices starting at 0.
	 */
	public static final class LoginPage {
		public static final int PAGE_LOGIN = 0;
		public static final int PAGE_SIGNUP = 1;
		public static final int PAGE_VERIFY_CODE = 2;
	}


	public static final String IS_ON = "is_on";
	public static final String IS_ON_VERIFIKASI = "is_on_verifikasi";



	/**
	 * Intent extra keys. Sender and receiver must use the same string, so reading both through
	 * these constants keeps them in step.
	 */
	public final static class Extra {
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String ADDRESS = "address";
		public static final String SIMPLE_ADDRESS = "simple_address";
		public static final String URL_WEBVIEW ="URL_WEBVIEW";
		public static final String IS_SIGN_UP = "is_sign_up";
		public static final String IS_BACK_VISIBLE = "IS_BACK_VISIBLE";
	}

	public final static class Facebook {
		public static final String FACEBOOK_ACCESS_TOKEN = "facebook_access_token";

		/**
		 * Arrays.asList gives a fixed-size list: set works, but add or remove throws
		 * UnsupportedOperationException. The final modifier stops only reassignment, not changes
		 * to elements.
		 */
		public static final List<String> READ_PERMISSIONS = Arrays.asList(
				"public_profile", "user_friends", "email", "user_birthday");
		public static final List<String> WRITE_PERMISSIONS = Arrays
				.asList("publish_actions");
	}

	public final static class Twitter {

		public static final String TWITTER_ACCESS_TOKEN = "twitter_access_token";
		public static final String TWITTER_ACCESS_SECRET = "twitter_token_secret";
		public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
		public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	}

	/**
	 * PREF_NAME names the preferences file, and the rest are keys inside it. Every key string here
	 * is distinct, and renaming one leaves values saved under the old string unreachable through
	 * the new one.
	 */
	public final static class PrefKey {
		public static final String PREF_NAME = "MyPrefABCDE77YUI";
		public final static String ORDER_ID = "uCorder_id";
		public final static String ORDER_MESSAGE = "uOrderMESSAGE";
		public final static String ORDER_STATUS = "uOrderStatus";

		public static final String EMAIL = "ucEmail";
		public static final String NAME = "ucName";
		public static final String PHONE = "ucPhone";
		public static final String DEF_PIC = "ucDefPic";
		public static final String TW_PIC = "ucTWPic";
		public static final String FB_PIC = "uFbPic";
		public static final String TW_NAME = "ucTwName";
		public static final String TW_SCREENNAME = "ucTwScreenName";
		public static final String FB_NAME = "ucFbName";
		public static final String FB_ID = "ucFbId";

		/**
		 * Trip data: origin and destination names, addresses and coordinates, then distance, time
		 * and payment fields.
		 */
		public final static String FROM = "uFrom";
		public final static String FROMADDR = "uFromAddr";
		public final static String TO = "uTo";
		public final static String TOADDR = "uToAddr";
		public final static String FROMLAT = "uFrom_lat";
		public final static String FROMLNG = "uFromLng";
		public final static String TOLAT = "uToLat";
		public final static String TOLNG = "uToLng";
		public final static String DISTANCE = "uDistance";
		public final static String ESTIMATE_TIME = "uEstimateTime";
		public final static String ORDER_METHOD = "uOrderMethod";
		public final static String ORDER_PAYABLE = "uOrderPayable";

		public final static String BOOKING_TIME = "uBooking_time";
		public final static String PICKUP_TIME = "uPickup_time";
		public final static String WAITING_TIME = "uWaitingTme";
		public final static String ORDER_DURATION = "uOrderDuration";
		public final static String CUST_AMOUNT = "uCustAmount";
		public final static String MAX_CHARGE = "umaxCharge";
		public final static String MIN_CHARGE = "uMinCharge";
		public final static String CUST_CHARGE = "uCustCharge";

		/**
		 * Details of the assigned driver, followed by driver-side trip flags.
		 */
		public final static String DRIVER_NAME = "uDriverName";
		public final static String DRIVER_PHONE = "uDriverPhone";
		public final static String DRIVER_PHOTO_PATH = "uDriverPhotoPath";
		public final static String DRIVER_VEHICLE_BRAND = "uDriverVehicleBrand";
		public final static String DRIVER_VEHICLE_MODEL = "uDriverVehicleModel";
		public final static String DRIVER_VEHICLE_PLATE = "uDriverVehiclePlate";
		public final static String DRIVER_STAR = "uDriverStar";
		public final static String DRIVER_DISTANCE = "uDriverDistance";
		public final static String DRIVER_START = "uDriverStart";
		public final static String DRIVER_END = "uDriverEnd";
		public final static String DRIVER_FLAG_NOT_FOUND = "uFlagNotFound";
		public final static String DRIVER_CANCEL = "uDriverCancel";


		public static final String DEV_TOKEN = "DEV_TOKEN";



	}

	/**
	 * Result strings for an order, compared as exact, case-sensitive text.
	 */
	public static final class OrderAction {
		public static final String ORDER_OK = "ORDEROK";
		public static final String ORDER_CANCEL = "ORDERCANCEL";

	}

	public static final class MethodAction {
		public static final String CUSTGETBIDORDER = "CustGetBidOrder";
		public static final String CUSTGETENDORDER = "CustGetEndOrder";

	}

	/**
	 * Order status values in lower snake case. A check against them must match the full string, so
	 * driver_not_found and driver_not_found_customer are distinct states.
	 */
	public static final class StatusOrder {
		public static final String CREATE_ORDER = "create_order";
		public static final String ACCEPT_DRIVER = "accept_driver";
		public static final String DRIVER_START_TRIP = "driver_start_trip";
		public static final String DRIVER_END_TRIP = "driver_end_trip";
		public static final String DRIVER_PAY_TRIP = "driver_pay_trip";
		public static final String DRIVER_FOUND = "driver_found";
		public static final String ORDER_EXPIRED = "order_expired";
		public static final String DRIVER_NOT_FOUND = "driver_not_found";
		public static final String DRIVER_NOT_FOUND_CUSTOMER = "driver_not_found_customer";
		public static final String DRIVER_CANCEL_ORDER = "driver_cancel_order";

	}

	public final static String DEV_OS_TYPE = "ANDROID";
	public final static String DEV_OS_KEY = "GCM";

	/**
	 * Location update intervals in milliseconds: 6000 is 6 seconds, and the fastest, 3000, is 3
	 * seconds, half the normal interval.
	 */
	public static final class GPSConstants {
		public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 6000;
		public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 3000;
	}



}
