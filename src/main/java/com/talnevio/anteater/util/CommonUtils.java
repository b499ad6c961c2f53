package com.talnevio.anteater.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

import com.talnevio.anteater.MyApplication;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 基本通用工具
 */
public class CommonUtils {

	public static int dipToPx(Context context, float dip) {
		return dipToPx(context.getResources(), dip);
	}

	public static int dipToPx(Resources res, float dip) {
		// Rounds half up instead of truncating: at density 1.5, 3 dip gives 4.5 and returns 5,
		// where an int cast would give 4. Going through Double.toString keeps the BigDecimal at
		// the float's printed value rather than its full binary expansion.
		BigDecimal bigdecimal = new BigDecimal(Double.toString(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics())));
		return bigdecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * 将intent中file://scheme且mime为image类型的Uri转为content://scheme
	 */
	public static Uri resolveImageUri(Intent intent) {
		Uri uri = intent.getData();
		String mimeType = intent.getType();

		String scheme = uri.getScheme();
		// Needs a non-null Uri from getData, and for file Uris a non-null type. Any other scheme
		// or type returns the Uri unchanged.
		if (scheme.equals(ContentResolver.SCHEME_FILE) && mimeType.contains("image/")) {
			String uriPath = uri.getEncodedPath();
			if (null != uriPath) {
				String imagePath = Uri.decode(uriPath);
				ContentResolver cr = MyApplication.getInstance().getContentResolver();

				StringBuffer buff = new StringBuffer();
				buff.append("(").append(MediaStore.Images.Media.DATA).append("=").append("?").append(")");
				Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, buff.toString(), new String[] { imagePath }, null);
				int index = 0;
				int dataIdx = 0;
				cur.moveToFirst();
				// If several rows match the path, the last row's _ID wins. With no match, index
				// stays 0 and the original Uri is returned.
				while (!cur.isAfterLast()) {
					dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					index = cur.getInt(dataIdx);
					cur.moveToNext();
				}
				cur.close();

				if (index != 0) {
					Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
					if (uri_temp != null) {
						uri = uri_temp;
					}
				}
			}
		}

		return uri;
	}

	/**
	 * A stored rate fraction as the percent the user typed: 0.035 gives "3.5". Rounding to 12
	 * digits drops the noise that dividing by 100 leaves (0.0034999999999999996 gives "0.35").
	 */
	public static String formatPercent(double fraction) {
		return BigDecimal.valueOf(fraction).movePointRight(2).round(new MathContext(12)).stripTrailingZeros().toPlainString();
	}

	/**
	 * 格式化金额,并保留两位小数
	 */
	public static String formatAmount(double number) {
		// Groups thousands and always keeps two decimals, so 1234567.891 gives "1,234,567.89" and
		// 0.5 gives "0.50".
		return formatNumber(number, "#,###,##0.00");
	}

	/**
	 * @param formatStr
	 *            要转换的格式 format 如：#,###,##0.00
	 */
	public static String formatNumber(double number, String formatStr) {
		DecimalFormat format = new DecimalFormat(formatStr);
		return format.format(number);
	}

	/**
	 * 格式化金额,并保留两位小数
	 */
	public static String formatAmount(String str) {
		try {
			double number = Double.parseDouble(str);
			return formatAmount(number);
		} catch (Exception e) {
			// Text that does not parse as a double, including null, comes back unchanged.
			return str;
		}
	}

	/**
	 * @param date
	 *            输入日期
	 * @param format
	 *            输出的格式
	 */
	public static String formatDate(String date, String format) {
		// The input must match this fixed pattern. On a ParseException the method returns the
		// empty string set below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = "";
		try {
			Date sDate = sdf.parse(date);
			sdf = new SimpleDateFormat(format);
			str = sdf.format(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 格式化距离
	 */
	public static String formatDistance(String distance) {
		String result;
		try {
			// The input is meters: "1500" gives 1.5 and then "1.5km". "850.7" stays below 1, so it
			// is cut at the dot to "850m" with no rounding.
			double dis = Double.parseDouble(distance) / 1000;
			if (dis >= 1) {// 转换成 ###.#
				result = formatNumber(dis, "0.0");
				result += "km";
			} else {
				if (distance.contains(".")) {
					result = distance.substring(0, distance.indexOf("."));
					result += "m";
				} else {
					result = distance + "m";
				}
			}

		} catch (Exception e) {
			// Unparseable text is handled like a short distance: the text before the first dot,
			// plus the meter suffix.
			if (distance.contains(".")) {
				result = distance.substring(0, distance.indexOf("."));
				result += "m";
			} else {
				result = distance + "m";
			}
		}

		return result;
	}

}
