/*
 * Groups fixed string values into nested interfaces, one per kind: channels for sending info,
 * comment types, sexes, languages, image suffixes, user types and share types. Callers compare or
 * send these strings exactly as written, so changing a value changes what is sent or matched.
 */
package cn.com.dallanor.constants;

/**
 * constants <br>
 */
public class Constants {

	/**
	 * Info channel<br>
	 */
	public interface Channel {
		public static String SMS = "SMS";
		public static String SINAWEIBO = "SinaWeibo";
		public static String TENCWEIBO = "TencWeibo";
		public static final String RENRWEB = "RenrWeb";
		public static final String QZONE = "Qzone";
		public static final String WEIXIN = "WeiXin";
		public static String EMAIL = "Email";
	}

	/**
	 * Comment type<br>
	 */
	public interface CommentType {
		public static String TEXT = "text";
		public static String VOICE = "voice";
	}

	/**
	 * Sex type<br>
	 */
	public interface Sex {
		public static final String MALE = "male";
		public static final String FEMALE = "female";
	}

	/**
	 * Language type<br>
	 */
	public interface Language {
		/**
		 * The lookups in AssetsUtil turn the ZH_CN value into "zh" before building column names,
		 * while EN is used unchanged.
		 */
		public static final String ZH_CN = "zh_cn";
		public static final String EN = "en";
	}

	/**
	 * Supported Image format<br>
	 */
	public interface ImageSuffix {
		/**
		 * Lower-case suffixes, given without the leading dot.
		 */
		public static final String JPG = "jpg";
		public static final String JPEG = "jpeg";
		public static final String PNG = "png";
	}

	/**
	 * User type<br>
	 */
	public interface UserType {
		public static final String CHINAWEATHER = "ChinaWeather";
		public static final String SINAWEIBO = "SinaWeibo";
		public static final String TENCQQ = "TencQQ";
		public static final String RENRWEB = "RenrWeb";
		public static final String WEIXIN = "WeiXin";
	}

	/**
	 * Share type<br>
	 */
	public interface ShareType {
		public static final String WEATHER = "Weather";
		public static final String WARNING = "Warning";
	}
}
