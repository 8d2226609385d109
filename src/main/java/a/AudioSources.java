/*
 * Finds the first mp3 or wav address in text and copies a sound, from the web or a local file,
 * into the application folder under its own file name, replacing an earlier copy; a failure is
 * printed and gives null.
 */
package a;

import com.jalderel.animation.AnimationApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 把声音放进应用的文件夹
public final class AudioSources {

	/**
	 * The lazy +? ends at the first .mp3 or .wav followed by a word boundary, so b.wavy fails;
	 * quotes, spaces and angle brackets end an address inside HTML.
	 */
	private static final Pattern SOURCE = Pattern.compile("https?://[^\\s\"'<>]+?\\.(mp3|wav)\\b",
			Pattern.CASE_INSENSITIVE);

	// 文字中第一个 mp3 或 wav 声音的地址
	public static String extractSource(String text) {
		Matcher matcher = SOURCE.matcher(text);
		return matcher.find() ? matcher.group() : null;
	}

	public static File toFile(File file) {
		return toFile(file.toURI().toString());
	}

	// 下载到应用的文件夹, 不能下载时返回 null
	public static File toFile(String url) {
		try {
			URL source = new URL(url);
			File file = new File(AnimationApplication.getRootDir(), new File(source.getPath()).getName());
			try (InputStream in = source.openStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
