/*
 * Static string transforms that prepare HTML body text for a WebView and normalize summary text.
 * Each method returns a new string and needs non-null input, since a null argument throws
 * NullPointerException.
 */
package com.obrinor.run.utils;

/**
 * 文本处理: 网页正文注入WebView前的过滤, 列表摘要的字符转换
 */
public class TextUtil {

	/** 去掉换行并转义单引号和反斜杠, 使正文可放入 javascript:setContent('..','..') */
	public static String filterString(String str) {
		// Backslashes are escaped first. Doing it after the quote step would double the backslash
		// just placed before each quote: a'b must become a\'b, not a\\'b.
		return str.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "").replace("\n", "");
	}

	/** 图片点击时调用 JavaScript 接口 image.getImageUri(src) */
	public static String AddImgOnclick(String str) {
		// The match is case-insensitive but needs whitespace after the tag name, so a bare <img>
		// with no attributes gets no handler.
		return str.replaceAll("(?i)<img\\s", "<img onclick=\"window.image.getImageUri(this.src)\" ");
	}

	/** 视频点击时调用 JavaScript 接口 video.getVideoUri(src) */
	public static String AddVideoOnclick(String str) {
		return str.replaceAll("(?i)<(video|embed)\\s", "<$1 onclick=\"window.video.getVideoUri(this.currentSrc || this.src)\" ");
	}

	/** 去掉视频的自动播放 */
	public static String filterAutoPlay(String str) {
		return str.replaceAll("(?i)\\sautoplay(=[^\\s>]*)?", "")
				.replaceAll("(?i)autostart=\"?true\"?", "autostart=\"false\"");
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				// Only characters strictly between 65280 and 65375 shift down by 65248: 65281
				// becomes 33, while 65280 and 65375 are left as they are.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** 替换中文标点, 避免TextView排版错乱 */
	public static String stringFilter(String str) {
		return str.replace("【", "[").replace("】", "]").replace("！", "!").replace("：", ":")
				.replaceAll("[『』]", "").trim();
	}
}
