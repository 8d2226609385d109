/*
 * Runs a slide show over a scroll pane: each slide is a stored scroll position with an optional
 * voice recording and sound file, and current marks the slide that adding, moving, deleting,
 * recording and setting a sound act on. play turns the slides and timings into one sequential
 * animation, and every media player it starts is kept in players so stop can dispose of them.
 * Recording writes a WAV file on its own thread until stopRecording closes the line.
 */
package f;

import com.jalderel.animation.AnimationApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.scene.control.ScrollPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

// 幻灯片演示: 每张幻灯片是滚动面板的一个位置, 可以带录音和声音
public class SlideHandler {

	static final class Slide {
		double v;
		double h;
		File voice;
		File sound;

		Slide(double v, double h) {
			this.v = v;
			this.h = h;
		}
	}

	final List<Slide> slides = new ArrayList<>();
	/**
	 * -1 means no slide; the running show also sets it as each slide begins.
	 */
	int current = -1;
	private final ScrollPane scrollPane;
	private final List<MediaPlayer> players = new ArrayList<>();
	private double duration = 2;
	private double transition = 2;
	private int times = 1;
	private File music;
	private SequentialTransition show;
	private TargetDataLine line;
	private Thread recorder;
	private File voice;

	public SlideHandler(ScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	// 演示: 从第一张开始, 每张的子动画移动到它, 放它的录音和声音, 停留, 播放 times 次
	public void play(boolean voices, boolean sounds, boolean withMusic) {
		// Disposes of sounds from an earlier show so they don't overlap this one.
		stop();
		show = new SequentialTransition();
		for (int i = 0; i < slides.size(); i++) {
			Slide slide = slides.get(i);
			int index = i;
			// With transition 2 and duration 2: at 0 s the slide becomes current and its sounds
			// start, by 2 s the pane has scrolled to it, and the timeline ends at 4 s; times
			// repeats all of it.
			Timeline subAnimation = new Timeline(
					new KeyFrame(Duration.ZERO, event -> {
						current = index;
						if (voices) {
							play(slide.voice);
						}
						if (sounds) {
							play(slide.sound);
						}
					}),
					new KeyFrame(Duration.seconds(transition),
							new KeyValue(scrollPane.vvalueProperty(), slide.v),
							new KeyValue(scrollPane.hvalueProperty(), slide.h)),
					new KeyFrame(Duration.seconds(transition + duration)));
			subAnimation.setCycleCount(times);
			show.getChildren().add(subAnimation);
		}
		show.setOnFinished(event -> stop());
		if (withMusic) {
			play(music);
		}
		show.play();
	}

	private void play(File file) {
		if (file != null) {
			MediaPlayer player = new MediaPlayer(new Media(file.toURI().toString()));
			players.add(player);
			player.play();
		}
	}

	// 停止演示和它的声音
	public void stop() {
		if (show != null) {
			show.stop();
		}
		players.forEach(MediaPlayer::dispose);
		players.clear();
	}

	// 在当前位置添加幻灯片
	public void addSlide() {
		// Inserts right after the current slide and makes the new one current; with no slides
		// current goes from -1 to 0.
		slides.add(++current, new Slide(scrollPane.getVvalue(), scrollPane.getHvalue()));
	}

	// 移动当前幻灯片
	public void moveSlide(double vvalue, double hvalue) {
		Slide slide = slides.get(current);
		slide.v = vvalue;
		slide.h = hvalue;
	}

	// 删除当前幻灯片
	public void deleteSlide() {
		if (current >= 0) {
			slides.remove(current);
			// The previous slide becomes current, clamped: deleting index 0 of three keeps 0,
			// deleting the only slide gives min(0, -1) = -1.
			current = Math.min(Math.max(current - 1, 0), slides.size() - 1);
		}
	}

	// 开始录音
	public void startRecording() {
		// 16 kHz, 16-bit, mono, signed, little-endian PCM.
		AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
		try {
			line = AudioSystem.getTargetDataLine(format);
			line.open(format);
		} catch (LineUnavailableException e) {
			e.printStackTrace();
			return;
		}
		line.start();
		File file = new File(AnimationApplication.getRootDir(), "voice" + System.currentTimeMillis() + ".wav");
		AudioInputStream in = new AudioInputStream(line);
		recorder = new Thread(() -> {
			try {
				// Blocks, reading from the line until it is stopped and closed.
				AudioSystem.write(in, AudioFileFormat.Type.WAVE, file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		recorder.start();
		voice = file;
	}

	// 结束录音, 录音属于当前幻灯片
	public void stopRecording() {
		if (line == null) {
			return;
		}
		line.stop();
		line.close();
		line = null;
		try {
			// Waiting for the writer lets the WAV file be complete before it is attached to the
			// slide.
			recorder.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (current >= 0) {
			slides.get(current).voice = voice;
		}
	}

	public void setSound(File sound) {
		if (current >= 0) {
			slides.get(current).sound = sound;
		}
	}

	public void setMusic(File music) {
		this.music = music;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double getDuration() {
		return duration;
	}

	public void setTransitionDuration(double transition) {
		this.transition = transition;
	}

	public double getTransitionDuration() {
		return transition;
	}

	public void setSubAnimationTimes(int times) {
		this.times = times;
	}

	public int getSubAnimationTimes() {
		return times;
	}
}
