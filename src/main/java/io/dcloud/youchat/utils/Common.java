/*
 * Static helpers for the message and session views: px/dp conversion, turning server JSON into
 * MessageModel and SessionModel, sizing image and voice bubbles, formatting durations and
 * chat-style timestamps, and reading and writing bitmaps. The two parse methods turn second
 * timestamps into milliseconds and label them through getTimeStringAutoShort2, which formats
 * through getTimeString. scaleImageSize and calcAudioViewWidth size in dp through dip2px, and
 * parseAvatar signs a URL using getURI and MD5Helper. No state is shared; each method works only
 * from its arguments and these calls.
 */
package io.dcloud.youchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.icu.text.SimpleDateFormat;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;
import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.youchat.model.ImageSizeModel;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.view.session.SessionModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
	
	/**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest whole value for non-negative input,
        // e.g. 100px at density 3 gives 33.33 + 0.5, which becomes 33dp.
        return (int) (pxValue / scale + 0.5f);
    }
    
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as px2dip, e.g. 150dp at density 2.0 gives 300.5, which becomes 300px.
        return (int) (dipValue * scale + 0.5f);
    }
    
    
    /**
	 * 获取URI，去除域名部分
	 * @param url
	 * @param hasPrefix 是否跳过域名后的第一段路径
	 * @return
	 */
	public static String getURI(String url, boolean hasPrefix) {
		// Matches an http or https scheme, a host of one to three dotted word labels plus a final
		// word, and an optional port. When hasPrefix is set it also consumes the first
		// "/segment/". Group 1 then takes everything up to the first '?', so the query string is
		// dropped. Without the prefix the captured path keeps its leading slash; with it, it does
		// not.
		String regex = "(?:https?://)(?:(?:\\w+\\.){1,3}|[a-zA-Z0-9]+)(?:\\w+)(?::[0-9]+)?" + (hasPrefix ? "(?:/\\w+/)" : "") + "([^?]*)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(url);
		// Returns null when the URL does not fit the pattern, for example when the scheme is
		// missing.
		if(matcher.find()) return matcher.group(1);
		else return null;
	}
    
    public static String parseAvatar(String url) {
    	// The signed source is the fixed prefix, then the path from getURI (no query), then the
    	// numeric constant, which is repeated as the t parameter below.
    	String source = "YOUR_AVATAR_SIGN_KEY" + getURI(url, false) + 1977491289;
    	String md5str = MD5Helper.encrypt32(source);
    	// The sign is a 32-character lowercase MD5 hex string from MD5Helper.encrypt32.
    	String sign = "?sign=" + md5str + "&t=" + 1977491289;
    	
    	return url + sign;
    }
	
	/**
	 * 解析 JSON 格式的消息（服务器返回）为消息自定义对象
	 * @param ctx
	 * @param format
	 * @param obj
	 * @return
	 */
	public static MessageModel parseObject2Model(Context ctx, DynamicTimeFormat format, JSONObject obj) {
		MessageModel message = new MessageModel();
		
		if (obj.containsKey("type")) {
			message.setType(obj.getString("type"));
			
			// Only these four system types copy title into content; other types leave content
			// unset here.
			if ("sys_recruit".equals(message.getType()) || "sys_warn".equals(message.getType()) || "sys_tips".equals(message.getType()) || "sys_forbid".equals(message.getType())) {
				message.setContent(obj.getString("title"));
			}
		}
		// Each field is set only when its key exists, so absent keys keep MessageModel's defaults.
		if (obj.containsKey("ID")) message.setId(obj.getString("ID"));
		if (obj.containsKey("conversationID")) message.setConversationID(obj.getString("conversationID"));
		if (obj.containsKey("from")) message.setFromId(obj.getString("from"));
		if (obj.containsKey("to")) message.setToId(obj.getString("to"));
		if (obj.containsKey("isPeerRead")) message.setPeerRead(obj.getBoolean("isPeerRead"));
		
		if (obj.containsKey("payload")) {
			message.setPayload(obj.getJSONObject("payload"));
		}
		if (obj.containsKey("time")) {
			// The server time is in seconds, so it is multiplied by 1000 to get the milliseconds
			// that Date and setTime expect.
			String timestr = getTimeStringAutoShort2(new Date(obj.getLong("time") * 1000), false);
			message.setTime(obj.getLong("time") * 1000);
			message.setTimeStr(timestr);
		}
		return message;
	}
	
	
	/**
	 * 解析 JSON 格式的会话消息（服务器返回）为会话自定义对象
	 * @param ctx
	 * @param obj
	 * @return
	 */
	public static SessionModel parseObject2SessionModel(Context ctx, JSONObject obj) {
		SessionModel session = new SessionModel();
		
		// conversationID may come as a number or a string, and both are stored as a string id.
		if (obj.get("conversationID") instanceof Integer) {
			session.setId(obj.getInteger("conversationID")+"");
		} else {
			session.setId(obj.getString("conversationID"));
		}
		
		// userProfile, lastMessage, its payload and lastMessage.type are dereferenced without
		// checks, so they must be present in the input.
		JSONObject userProfile = obj.getJSONObject("userProfile");
		
		JSONObject lastMessage = obj.getJSONObject("lastMessage");
		JSONObject payload = lastMessage.getJSONObject("payload");
		
		session.setPinned(obj.getBoolean("isPinned"));
		if (userProfile.containsKey("nick")) session.setName(userProfile.getString("nick"));
		if (userProfile.containsKey("avatar")) session.setAvatar(userProfile.getString("avatar"));
		
		if (lastMessage.containsKey("lastTime")) {
			String timestr = getTimeStringAutoShort2(new Date(lastMessage.getLong("lastTime") * 1000), false);
			session.setTime(lastMessage.getLong("lastTime") * 1000);
			session.setTimeStr(timestr);
		}
		
		if (obj.containsKey("unreadCount")) session.setUnreadcount(obj.getInteger("unreadCount"));
		
		// Plain text is the default preview; a custom element below replaces it with a bracketed
		// label.
		if (payload.containsKey("text")) session.setData(payload.getString("text")); // 默认显示消息为文本类型
		
		if (lastMessage.getString("type").equals("TIMCustomElem")) { // 自定义消息特殊处理
			String dataType = payload.getString("data");
			
			// The four contact-exchange data types share one label, and any other custom data
			// shows the generic label.
			if ("exchangeWechat".equals(dataType)
					|| "exchangeWechatResult".equals(dataType)
					|| "exchangePhone".equals(dataType)
					|| "exchangePhoneResult".equals(dataType)) {
				session.setData("[交换联系方式]");
			} else {
				session.setData("[其他类型消息]");
			}
		}
		
		return session;
	}
	
	public static ImageSizeModel scaleImageSize(Context ctx, int width, int height) {
		ImageSizeModel result = new ImageSizeModel();
		// The limits are 300dp wide by 150dp high, e.g. 600 by 300 px at density 2.
		int max_width = dip2px(ctx, 150f * 2);
		int max_height = dip2px(ctx, 75f * 2);
		
		double scale = 1;
		if (height > max_height) {
			// Only a too-tall image gets a scale, which is the height ratio rounded half-up to two
			// decimals, e.g. a height of 600 against 300 gives 2.00.
			scale = new BigDecimal((float)height / max_height).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		// Width is divided by the height scale, then capped on its own: 800 / 2.00 gives 400,
		// while 2000 / 2.00 gives 1000 and is clamped to 600, so the aspect ratio is not always
		// kept.
		if (width / scale > max_width) result.setWidth(max_width);
		else result.setWidth((int) (width / scale));
		
		// Height is capped on its own, without reference to the width result.
		result.setHeight(Math.min(height, max_height));
		
		return result;
	}
	
	/**
	 * 计算语音消息的宽度（根据语音的时长动态生成）
	 * @param ctx
	 * @param time
	 * @return
	 */
	public static int calcAudioViewWidth(Context ctx, int time) {
		int min_width = 90;
		int min_time = 2;
		int result = min_width;
		
		// Widths in dp rise in steps with the duration, e.g. 12 gives 145 and anything from 50 up
		// gives 220; values below 2, negatives included, stay at 90.
		if (time < min_time) result = min_width;
		else if (time < 3) result = 105;
		else if (time < 5) result = 115;
		else if (time < 7) result = 125;
		else if (time < 10) result = 135;
		else if (time < 15) result = 145;
		else if (time < 20) result = 155;
		else if (time < 30) result = 175;
		else if (time < 40) result = 190;
		else if (time < 50) result = 205;
		else if (time >= 50) result = 220;
		
		return dip2px(ctx, result);
	}
	
	/**
	 * 将 秒数 转换为 02:20 之类的格式
	 * @param duration
	 * @return
	 */
	public static String formatDuration2Str(int duration) {
		String result = "";
		// Minutes are not wrapped into hours: 3725 gives "62:05", and 140 gives "02:20".
		int minutes = duration / 60;
		
		if (minutes >= 0 && minutes < 10) result += "0" + minutes;
		else if (minutes >= 10) result += "" + minutes;
		
		int seconds = duration % 60;
		if (seconds >= 0 && seconds < 10) result += ":" + "0" + seconds;
		else result += ":" + seconds;
		
		return result;
	}
	
	/**
	 * 将 通话秒数 转换为 通话时长 02:20 之类的格式
	 * @param duration
	 * @param hangupType 挂断原因，2 表示对方拒绝
	 * @return
	 */
	public static String formatCallDuration2Str(int duration, int hangupType) {
		String content = "";
		// A zero or negative duration is a refused call only for hangupType 2; any other type
		// reads as cancelled.
		if (duration <= 0 && hangupType == 2) content = "对方已拒绝";
		else if (duration <= 0) content = "已取消";
		else content = "通话时长";
		
		// The formatted time is appended only for positive durations, e.g. 140 gives "通话时长 02:20".
		return content + (duration > 0 ? " " + formatDuration2Str(duration) : "");
	}
	
	/* 获取视频缩略图 */

	public static Bitmap getVideoThumb(String path) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		media.setDataSource(path);

		// getFrameAtTime with no argument lets the retriever choose a representative frame; it may
		// be null if no frame can be decoded.
		Bitmap frame = media.getFrameAtTime();
		// release declares IOException here, so it is caught and the frame is still returned.
		try {
			media.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return frame;

	}
	
	/**
	 * 按指定的质量压缩
	 * @param bitmap
	 * @param file 文件要求.jpg后缀
	 * @param quality
	 */
	public static void qualityCompress(Bitmap bitmap, File file, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality runs from 0 to 100 as Bitmap.compress defines it; the JPEG is built in memory
        // first and then written in one go.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            // Failures are only printed, so the caller cannot tell whether the file was written.
            e.printStackTrace();
        }
	}
	
	/**
	 * 按指定规则压缩并转换成指定形式的文件对象
	 * @param bitmap
	 * @param dirpath
	 * @param filename
	 * @return
	 */
    public static String bitmapToFile(Bitmap bitmap, String dirpath, String filename) {
		File file = new File(dirpath + "/" + filename);
		// Any existing file at that path is removed before a fresh JPEG is written at fixed
		// quality 50.
		if (file.exists()) file.delete();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// Returns null on a write failure, otherwise the absolute path of the new file.
			return null;
		}
		return file.getAbsolutePath();
	}
    
    /**
	 * 按照规定的格式日期转换为字符串
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String getTimeString(Date date, String pattern) {
		String result = "";
		try {
			SimpleDateFormat sd = new SimpleDateFormat(pattern);
			// Uses the device's default time zone, so the same Date can render differently on
			// other devices.
			sd.setTimeZone(TimeZone.getDefault());
			result = sd.format(date);
		} catch (Exception e) {
		}
		// An invalid pattern or null date yields an empty string rather than an exception.
		return result;
	}
	
	/**
	 * 指定一个日期，自动计算出类似微信的智能中文化时间，一周外则显示 xxxx/xx/xx 这样的格式化
	 * @param date
	 * @param withHourMinute 是否在日期后附加 HH:mm
	 */
	public static String getTimeStringAutoShort2(final Date date, final boolean withHourMinute) {
		String result = "";
		try {
			GregorianCalendar now = new GregorianCalendar();

			now.setTime(new Date());
			int nowY = now.get(GregorianCalendar.YEAR);
			int nowM = now.get(GregorianCalendar.MONTH) + 1;
			int nowDate = now.get(GregorianCalendar.DATE);

			GregorianCalendar start = new GregorianCalendar();
			start.setTime(date);
			int y = start.get(GregorianCalendar.YEAR);
			int m = start.get(GregorianCalendar.MONTH) + 1;
			int d = start.get(GregorianCalendar.DATE);
			// The optional " HH:mm" suffix is added to every label except today's, which already
			// is a time.
			String hour_minute = withHourMinute ? (" " + getTimeString(date, "HH:mm")) : "";

			// Only dates in the current year get relative labels; any other year, even yesterday
			// across New Year, shows the full date.
			if (nowY == y) {
				long diffTimeInMillis = now.getTimeInMillis() - start.getTimeInMillis();

				/* 今天 */
				if (nowM == m && nowDate == d) {
					// A difference under 60 s, including a future time on the same day, shows
					// "刚刚"; otherwise the time of day is shown.
					if (diffTimeInMillis < 60 * 1000) result = "刚刚";
					else result = getTimeString(date, "HH:mm");
				} else {
					GregorianCalendar yesterday = new GregorianCalendar();
					// Yesterday and the day before are found by stepping back from now and
					// comparing only month and day, which works because the year already matched.
					yesterday.add(GregorianCalendar.DATE, -1);

					GregorianCalendar beforeyesterday = new GregorianCalendar();
					beforeyesterday.add(GregorianCalendar.DATE, -2);

					/* 昨天 */
					if (m == yesterday.get(GregorianCalendar.MONTH) + 1 && d == yesterday.get(GregorianCalendar.DATE)) {
						result = "昨天" + hour_minute;
					}
					else if (m == beforeyesterday.get(GregorianCalendar.MONTH) + 1 && d == beforeyesterday.get(GregorianCalendar.DATE)) {
						result = "前天" + hour_minute;
					}
					else if (diffTimeInMillis / 1000 / 60 / 60 < 24 * 7) {
						final String weekday_cn[] = new String[] {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
						// DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes the array
						// starting with Sunday.
						result = weekday_cn[start.get(GregorianCalendar.DAY_OF_WEEK) - 1] + hour_minute;
					}
					else {
						result = getTimeString(date, "yyyy/M/d") + hour_minute;
					}
				}
			} else {
				result = getTimeString(date, "yyyy/M/d") + hour_minute;
			}
		} catch (Exception e) {
			// On any error the message is logged and the empty string is returned.
			System.err.println("【DEBUG-getTimeStringAutoShort】计算出错：" + e.getMessage() + " 【NO】");
		}
		return result;
	}
	
	/*
	 *  图片缩放
	 *  原图，缩放后的宽，缩放后的高
	*/

	public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {

		int src_w = bitmap.getWidth();

		int src_h = bitmap.getHeight();

		// Width and height factors are computed separately, so the output has exactly dst_w by
		// dst_h pixels and may be stretched, e.g. 400 by 200 to 100 by 100 uses 0.25 and 0.5.
		float scale_w = ((float) dst_w) / src_w;

		float scale_h = ((float) dst_h) / src_h;

		Matrix matrix = new Matrix();

		matrix.postScale(scale_w, scale_h);

		// The final true enables filtering, which smooths the scaled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
	}
}
