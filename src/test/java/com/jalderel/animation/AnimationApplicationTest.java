/*
 * Uses the running application the way a user would, firing buttons found by their text on the FX
 * thread, and checks scroll positions, toasts and files. A local SoundSite server set as the HTTP
 * proxy serves the web page and sounds, and uncaught exceptions from any thread are collected to
 * fail the test. The application keeps its slides between tests, so each scenario first clears
 * them and sets its timings through the shared helpers.
 */
package com.jalderel.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;
import javafx.scene.web.WebView;
import javafx.stage.Popup;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import yisell.SoundSite;

// 像用户一样通过幻灯片设置弹出层使用应用
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AnimationApplicationTest {

	private static final File SPEAKER = new File("speaker.raw");
	private static final List<Throwable> errors = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// Port 0 picks a free port; as proxy, the server receives the web requests the application
		// makes to other hosts.
		HttpServer site = SoundSite.start(0, new File("stubs"));
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		// launch blocks until the application exits, so it gets its own thread; the wait ends once
		// the instance and a window exist.
		new Thread(() -> Application.launch(AnimationApplication.class)).start();
		until(() -> MobileApplication.getInstance() != null && fx(() -> !Window.getWindows().isEmpty()));
	}

	@AfterEach
	void noErrors() {
		assertEquals(List.of(), errors);
	}

	@ParameterizedTest
	@CsvSource({ "0, 0, 0.5, 请输入大于零的数字", "1, -1, 0.25, 请输入大于零的数字", "2, x, 3, 请输入大于零的整数" })
	void popupShowsEachTimingAndRefusesBadEntries(int field, String refused, String accepted, String error)
			throws Exception {
		// Old toasts must vanish first so the count starts at zero; then an accepted value has to
		// survive reopening the popup, and a refused one must give exactly one error toast and
		// keep the old value.
		until(() -> fx(() -> toasts(error)) == 0);
		set(field, accepted);
		click("幻灯片设置");
		assertEquals(accepted, fx(() -> field(field).getText()));
		set(field, refused);
		assertEquals(1, fx(() -> toasts(error)));
		click("幻灯片设置");
		assertEquals(accepted, fx(() -> field(field).getText()));
	}

	@Test
	void addedSlideIsMovedByTheArrows() throws Exception {
		clear();
		times("0.1", "0.1");
		addSlide(0.5, 0.5, "↑", "←");
		// Returns only when the show reaches hvalue 0.51, not the 0.5 the slide was added at.
		play(0.51);
	}

	@Test
	void showVisitsTheSlidesInOrder() throws Exception {
		twoSlides("0.2");
		List<Double> visited = play(0.8);
		// 0.3 and 0.8 are the two slides' hvalues, so the first must be seen before the second.
		assertTrue(visited.indexOf(0.3) >= 0 && visited.indexOf(0.3) < visited.indexOf(0.8), visited::toString);
	}

	@Test
	void stopHaltsTheShowOnItsSlide() throws Exception {
		twoSlides("1");
		play(0.3);
		click("幻灯片设置");
		click("停止演示");
		// Longer than the 1 s stay plus the 0.1 s scroll, so a show still running would have moved
		// on to 0.8.
		Thread.sleep(1500);
		assertEquals(0.3, fx(() -> scrollPane().getHvalue()));
	}

	@Test
	void deleteRemovesTheCurrentSlide() throws Exception {
		twoSlides("0.1");
		click("幻灯片设置");
		// After adding two slides the second is current; deleting it makes the first current, and
		// the new slide goes after it.
		click("删除幻灯片");
		addSlide(0.4, 0.5);
		List<Double> visited = play(0.5);
		assertTrue(visited.contains(0.3) && !visited.contains(0.8), visited::toString);
	}

	@Test
	void heldRecordButtonRecordsTheSlidesVoice() throws Exception {
		oneSlide();
		click("幻灯片设置");
		long start = System.currentTimeMillis();
		// The mouse is pressed over the record button and held for one second before release.
		Robot robot = fx(() -> {
			Bounds bounds = button("按住录音").localToScreen(button("按住录音").getBoundsInLocal());
			Robot mouse = new Robot();
			mouse.mouseMove(bounds.getCenterX(), bounds.getCenterY());
			mouse.mousePress(MouseButton.PRIMARY);
			return mouse;
		});
		Thread.sleep(1000);
		fx(() -> {
			robot.mouseRelease(MouseButton.PRIMARY);
			return null;
		});
		// 新的录音有声音数据, 不只是 WAV 的头
		until(() -> Stream.of(AnimationApplication.getRootDir().listFiles((dir, name) -> name.startsWith("voice")))
				.anyMatch(voice -> voice.lastModified() >= start && voice.length() > 1000));
		assertHeard();
	}

	@Test
	void soundFromALocalFileIsCopiedAndPlayed() throws Exception {
		File copied = oneSlide();
		click("幻灯片设置");
		click("插入声音");
		// The file chooser that opens is filled in by xdotool, which types the path of
		// stubs/microphone.wav and presses Return.
		Platform.runLater(() -> button("从本地选择").fire());
		// 在文件选择窗口中输入文件的路径
		xdotool("search", "--sync", "--name", "选择声音文件", "windowfocus", "--sync", "type", "--delay", "20",
				new File("stubs/microphone.wav").getAbsolutePath());
		Thread.sleep(500);
		xdotool("key", "Return");
		until(copied::isFile);
		assertHeard();
	}

	@Test
	void soundFromTheWebPageIsDownloadedAndPlayed() throws Exception {
		File downloaded = oneSlide();
		click("幻灯片设置");
		Platform.runLater(() -> button("插入声音").fire());
		// 网页还没有载入
		Platform.runLater(() -> button("从网页选择").fire());
		until(() -> fx(() -> toasts("没有找到音频")) == 1);
		chooseFromWebPage();
		assertTrue(downloaded.isFile());
		assertHeard();
	}

	@Test
	@Order(Integer.MAX_VALUE) // 背景音乐留到最后
	void backgroundMusicFromTheWebPagePlaysInTheShow() throws Exception {
		oneSlide();
		click("幻灯片设置");
		click("背景音乐");
		chooseFromWebPage();
		assertHeard();
	}

	private static void xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("xdotool"));
		command.addAll(List.of(args));
		new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	private static void twoSlides(String duration) throws Exception {
		clear();
		times(duration, "0.1");
		addSlide(0.2, 0.3);
		addSlide(0.6, 0.8);
	}

	private static File oneSlide() throws Exception {
		clear();
		times("1", "0.1");
		addSlide(0.2, 0.3);
		File sound = new File(AnimationApplication.getRootDir(), "microphone.wav");
		// Deleting an earlier copy lets the test wait for this run's copy to appear.
		sound.delete();
		return sound;
	}

	private static void chooseFromWebPage() throws Exception {
		until(() -> fx(() -> nodes(".web-view", WebView.class).findFirst().orElseThrow().getEngine().getLoadWorker()
				.getState() == Worker.State.SUCCEEDED));
		click("从网页选择");
	}

	private static void assertHeard() throws Exception {
		// Deleting the file first means only this show's sound can make it non-empty.
		SPEAKER.delete();
		play(0.3);
		until(() -> SPEAKER.length() > 0);
	}

	// 停止上一个演示, 删除所有幻灯片
	private static void clear() throws Exception {
		click("幻灯片设置");
		click("停止演示");
		// Six deletes cover every slide a test leaves; with no slide the handler's delete changes
		// nothing.
		for (int i = 0; i < 6; i++) {
			click("幻灯片设置");
			click("删除幻灯片");
		}
	}

	private static void times(String duration, String transition) throws Exception {
		set(0, duration);
		set(1, transition);
		set(2, "1");
	}

	private static void set(int field, String text) throws Exception {
		click("幻灯片设置");
		fx(() -> {
			field(field).setText(text);
			return null;
		});
		// The field-th ✓ button confirms the field-th text field, so in times fields 0, 1 and 2
		// hold duration, transition and repeat count.
		Platform.runLater(() -> nodes(".button", Button.class).filter(b -> "✓".equals(b.getText())).toList()
				.get(field).fire());
		fx(() -> null);
	}

	private static void addSlide(double v, double h, String... arrows) throws Exception {
		fx(() -> {
			scrollPane().setVvalue(v);
			scrollPane().setHvalue(h);
			return null;
		});
		click("幻灯片设置");
		click("添加幻灯片");
		for (String arrow : arrows) {
			click(arrow);
		}
		click("确定");
	}

	// 从别处开始演示, 等到滚动面板停在 hvalue; 返回它经过的 hvalue
	private static List<Double> play(double hvalue) throws Exception {
		List<Double> visited = new CopyOnWriteArrayList<>();
		fx(() -> {
			scrollPane().setVvalue(0);
			scrollPane().setHvalue(0);
			// Starting from 0 makes the show's scroll produce changes, and every hvalue seen is
			// recorded from the FX thread.
			scrollPane().hvalueProperty().addListener((o, old, h) -> visited.add(h.doubleValue()));
			return null;
		});
		click("幻灯片设置");
		click("演示幻灯片");
		// Exact equality holds because the last key frame sets hvalue to the stored value.
		until(() -> fx(() -> scrollPane().getHvalue()) == hvalue);
		return visited;
	}

	private static void click(String text) throws Exception {
		Platform.runLater(() -> button(text).fire());
		// runLater runs tasks in order, so this empty task finishing means the fire has run.
		fx(() -> null);
	}

	private static Button button(String text) {
		// Searches every open window; a label that no button has throws NoSuchElementException.
		return nodes(".button", Button.class).filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	private static TextField field(int index) {
		return nodes(".text-field", TextField.class).toList().get(index);
	}

	private static ScrollPane scrollPane() {
		return nodes(".scroll-pane", ScrollPane.class).findFirst().orElseThrow();
	}

	private static long toasts(String text) {
		// A toast is counted as a label with that text in an open popup.
		return Window.getWindows().stream().filter(Popup.class::isInstance)
				.flatMap(w -> ((Popup) w).getContent().stream())
				.filter(n -> n instanceof Label && text.equals(((Label) n).getText())).count();
	}

	private static <T> Stream<T> nodes(String selector, Class<T> type) {
		return Window.getWindows().stream().flatMap(w -> w.getScene().getRoot().lookupAll(selector).stream())
				.filter(type::isInstance).map(type::cast);
	}

	private static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		// Waits at most 10 s; a failure in the call comes back wrapped in ExecutionException.
		return task.get(10, TimeUnit.SECONDS);
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms for up to 15 s, then fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}
