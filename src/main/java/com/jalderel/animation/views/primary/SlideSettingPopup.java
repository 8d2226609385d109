/*
 * Builds a right-side settings panel whose buttons and fields forward user actions to the slide
 * handler obtained from the presenter, then hide the "SlideSetting" layer. The constructor wires
 * every control, but the handlers read the presenter, slide handler, scroll pane and canvas
 * fields, so bind must run before any button is pressed or the panel is shown. Sound and
 * background-music picking open a dialog with a local file chooser on desktop and a web page, and
 * they pass any resolved audio file to the handler. Adding a slide opens a dialog with arrow
 * buttons that nudge the scroll pane, report the new position to the handler, and redraw a
 * half-size snapshot of the visible canvas.
 */
package com.jalderel.animation.views.primary;

import a.AudioSources;
import a.BundleLoader;

import b.DocumentNotReadyException;

import com.jalderel.animation.AnimationApplication;
import com.jalderel.animation.views.PrimaryPresenter;
import com.gluonhq.charm.down.Platform;
import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.WKWebViewService;
import com.gluonhq.charm.glisten.control.Dialog;
import com.gluonhq.charm.glisten.control.ProgressBar;
import com.gluonhq.charm.glisten.control.Toast;
import com.gluonhq.charm.glisten.layout.layer.SidePopupView;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.sun.webkit.dom.HTMLElementImpl;

import f.SlideHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.concurrent.Worker;
import javafx.geometry.BoundingBox;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class SlideSettingPopup {

	/**
	 * Built once at the end of the constructor and handed out by getSidePopupView.
	 */
	private final SidePopupView sidePopupView;
	/**
	 * These four stay null until bind copies them from the presenter; every event handler and the
	 * showing hook dereferences them.
	 */
	private PrimaryPresenter presenter;
	private SlideHandler slideHandler;
	private ScrollPane scrollPane;
	private AnchorPane canvas;
	/**
	 * Field initializers run before the constructor body, so the bundle is ready when the
	 * constructor reads its button and dialog texts.
	 */
	private ResourceBundle bundle = BundleLoader.getBundle();

	/**
	 * All controls share one pattern: a 32x32 icon, a localized label, and mnemonic parsing turned
	 * off so underscores in the text are shown as typed.
	 */
	public SlideSettingPopup() {
		// 演示幻灯片
		Image playSlideButtonImg = new Image(
				SlideSettingPopup.this.getClass().getResourceAsStream("/img/HSV.png"));
		ImageView playSlideButtonIV = new ImageView(playSlideButtonImg);
		playSlideButtonIV.setFitWidth(32.0);
		playSlideButtonIV.setFitHeight(32.0);

		Button playSlideButton = new Button(bundle.getString("button.playSlide.text"));
		playSlideButton.setMnemonicParsing(false);
		playSlideButton.setGraphic(playSlideButtonIV);
		// Starts playback with three true flags, then closes the side layer.
		playSlideButton.setOnAction(event -> {
			slideHandler.play(true, true, true);
			presenter.getPPApp().hideLayer("SlideSetting");
		});

		// 停止演示
		Image stopPlayButtonImg = new Image(
				SlideSettingPopup.this.getClass().getResourceAsStream("/img/Stop.png"));
		ImageView stopPlayButtonIV = new ImageView(stopPlayButtonImg);
		stopPlayButtonIV.setFitWidth(32.0);
		stopPlayButtonIV.setFitHeight(32.0);

		Button stopPlayButton = new Button(bundle.getString("button.stopPlay.text"));
		stopPlayButton.setMnemonicParsing(false);
		stopPlayButton.setGraphic(stopPlayButtonIV);
		stopPlayButton.setOnAction(event -> {
			slideHandler.stop();
			presenter.getPPApp().hideLayer("SlideSetting");
		});

		// 添加幻灯片
		Image addSlideButtonImg = new Image(
				SlideSettingPopup.this.getClass().getResourceAsStream("/img/Add.png"));
		ImageView addSlideButtonIV = new ImageView(addSlideButtonImg);
		addSlideButtonIV.setFitWidth(32.0);
		addSlideButtonIV.setFitHeight(32.0);

		Button addSlideButton = new Button(bundle.getString("button.adddSlideButton.text"));
		addSlideButton.setMnemonicParsing(false);
		addSlideButton.setGraphic(addSlideButtonIV);
		// The layer is hidden and the slide added before the dialog opens, so the first snapshot
		// already shows the canvas in its current scroll position.
		addSlideButton.setOnAction(event -> {
			presenter.getPPApp().hideLayer("SlideSetting");
			slideHandler.addSlide();
			Dialog dialog = new Dialog();
			Label label = new Label(bundle.getString("dialog.canvas.move"));
			label.setStyle("-fx-font-family: 'Microsoft YaHei'; -fx-font-size: 12pt");
			dialog.setTitle(label);
			ImageView view = createSnapshotView();
			HBox box = new HBox(view);
			// A 3x3 grid of 30-pixel cells holds the four arrows in a cross, with the snapshot
			// shown below it in the VBox.
			GridPane grid = new GridPane();
			grid.setBackground(new Background(
					new BackgroundFill(Color.DARKGRAY, CornerRadii.EMPTY, Insets.EMPTY)));
			grid.setPrefSize(100, 100);
			ColumnConstraints col1 = new ColumnConstraints(10, 30, 30);
			ColumnConstraints col2 = new ColumnConstraints(10, 30, 30);
			ColumnConstraints col3 = new ColumnConstraints(10, 30, 30);
			col1.setHgrow(Priority.SOMETIMES);
			col2.setHgrow(Priority.SOMETIMES);
			col3.setHgrow(Priority.SOMETIMES);
			RowConstraints row1 = new RowConstraints(10, 30, 30);
			RowConstraints row2 = new RowConstraints(10, 30, 30);
			RowConstraints row3 = new RowConstraints(10, 30, 30);
			row1.setVgrow(Priority.SOMETIMES);
			row2.setVgrow(Priority.SOMETIMES);
			row3.setVgrow(Priority.SOMETIMES);
			grid.getColumnConstraints().addAll(col1, col2, col3);
			grid.getRowConstraints().addAll(row1, row2, row3);
			// Raises Hvalue by 0.01 only when the result stays at or below the literal 1; for
			// example 0.995 would give 1.005, so the click does nothing. After each move the
			// handler gets the new position and the preview is rebuilt from scratch.
			Button left = MaterialDesignIcon.KEYBOARD_ARROW_LEFT.button(e -> {
				if (scrollPane.getHvalue() + 0.01 <= 1) {
					scrollPane.setHvalue(scrollPane.getHvalue() + 0.01);
					slideHandler.moveSlide(scrollPane.getVvalue(), scrollPane.getHvalue());
					box.getChildren().clear();
					box.getChildren().add(createSnapshotView());
				}
			});
			// Mirror of the left arrow: lowers Hvalue by 0.01 only while the result stays at or
			// above 0.
			Button right = MaterialDesignIcon.KEYBOARD_ARROW_RIGHT.button(e -> {
				if (scrollPane.getHvalue() - 0.01 >= 0) {
					scrollPane.setHvalue(scrollPane.getHvalue() - 0.01);
					slideHandler.moveSlide(scrollPane.getVvalue(), scrollPane.getHvalue());
					box.getChildren().clear();
					box.getChildren().add(createSnapshotView());
				}
			});
			right.setMnemonicParsing(false);
			// Raises Vvalue by 0.01 within the same bound of 1; moveSlide always receives the
			// vertical value first, then the horizontal one.
			Button up = MaterialDesignIcon.KEYBOARD_ARROW_UP.button(e -> {
				if (scrollPane.getVvalue() + 0.01 <= 1) {
					scrollPane.setVvalue(scrollPane.getVvalue() + 0.01);
					slideHandler.moveSlide(scrollPane.getVvalue(), scrollPane.getHvalue());
					box.getChildren().clear();
					box.getChildren().add(createSnapshotView());
				}
			});
			// Lowers Vvalue by 0.01 while it stays at or above 0, then reports and redraws like
			// the other arrows.
			Button down = MaterialDesignIcon.KEYBOARD_ARROW_DOWN.button(e -> {
				if (scrollPane.getVvalue() - 0.01 >= 0) {
					scrollPane.setVvalue(scrollPane.getVvalue() - 0.01);
					slideHandler.moveSlide(scrollPane.getVvalue(), scrollPane.getHvalue());
					box.getChildren().clear();
					box.getChildren().add(createSnapshotView());
				}
			});
			// Unset indexes default to 0, giving left at row 1 column 0, up at row 0 column 1,
			// right at row 1 column 2 and down at row 2 column 1.
			GridPane.setRowIndex(left, 1);
			GridPane.setColumnIndex(up, 1);
			GridPane.setRowIndex(right, 1);
			GridPane.setColumnIndex(right, 2);
			GridPane.setRowIndex(down, 2);
			GridPane.setColumnIndex(down, 1);
			grid.getChildren().addAll(left, right, up, down);
			VBox vbox = new VBox(grid, box);
			dialog.setContent(vbox);
			Button yes = new Button(bundle.getString("dialog.ok"));
			yes.setOnAction(e -> {
				dialog.hide();
			});
			dialog.getButtons().addAll(yes);
			// The dialog stays open through any number of arrow clicks until OK hides it.
			dialog.showAndWait();
		});

		// 删除幻灯片
		Image deleteSlideButtonImg = new Image(
				SlideSettingPopup.this.getClass().getResourceAsStream("/img/Delete32.png"));
		ImageView deleteSlideButtonIV = new ImageView(deleteSlideButtonImg);
		deleteSlideButtonIV.setFitWidth(32.0);
		deleteSlideButtonIV.setFitHeight(32.0);

		Button deleteSlideButton = new Button(bundle.getString("button.deleteSlideButton.text"));
		deleteSlideButton.setMnemonicParsing(false);
		deleteSlideButton.setGraphic(deleteSlideButtonIV);
		deleteSlideButton.setOnAction(event -> {
			slideHandler.deleteSlide();
			presenter.getPPApp().hideLayer("SlideSetting");
		});

		// 录音
		Image recordVoiceButtonImg = new Image(
				SlideSettingPopup.this.getClass().getResourceAsStream("/img/Recoder.png"));
		ImageView recordVoiceButtonIV = new ImageView(recordVoiceButtonImg);
		recordVoiceButtonIV.setFitWidth(32.0);
		recordVoiceButtonIV.setFitHeight(32.0);

		Button recordVoiceButton = new Button(bundle.getString("button.recordVoiceButton.text"));
		recordVoiceButton.setMnemonicParsing(false);
		recordVoiceButton.setGraphic(recordVoiceButtonIV);
		// Uses the pressed state instead of an action: pressing starts recording and releasing
		// stops it. The layer closes only on release, so it stays open while the button is held.
		recordVoiceButton.pressedProperty().addListener((ov, oldV, newV) -> {
			if(newV) {
				slideHandler.startRecording();
			} else {
				slideHandler.stopRecording();
				presenter.getPPApp().hideLayer("SlideSetting");
			}
		});

		// 插入声音
		Image soundButtonImg = new Image(
				SlideSettingPopup.this.getClass().getResourceAsStream("/img/Sound.png"));
		ImageView soundButtonIV = new ImageView(soundButtonImg);
		soundButtonIV.setFitWidth(32.0);
		soundButtonIV.setFitHeight(32.0);

		Button soundButton = new Button(bundle.getString("button.soundButton.text"));
		soundButton.setMnemonicParsing(false);
		soundButton.setGraphic(soundButtonIV);
		// The side layer closes before the dialog opens; the dialog then offers local and web
		// sources plus a close button.
		soundButton.setOnAction(event -> {
			presenter.getPPApp().hideLayer("SlideSetting");

			Dialog dialog = new Dialog(true);
			// The local file button exists only on desktop platforms.
			if (Platform.isDesktop()) {
				Button fileChoose = new Button(bundle.getString("dialog.audioselect.fromlocal"));
				fileChoose.setOnAction(e -> {
					FileChooser chooser = new FileChooser();
					chooser.setTitle(bundle.getString("dialog.imageselect.title"));
					File defaultDirectory = new File(AnimationApplication.getRootDir().getAbsolutePath());
					chooser.setInitialDirectory(defaultDirectory);
					FileChooser.ExtensionFilter soundSuffix = new FileChooser.ExtensionFilter("Sound Files",
							"*.wav", "*.mp3");
					chooser.getExtensionFilters().addAll(soundSuffix);
					// A null owner leaves the chooser without a parent window. A cancelled chooser
					// returns null and a failed conversion gives null, and in both cases no sound
					// is set, but the dialog is hidden either way.
					File selectedFile = chooser.showOpenDialog(null);
					if (selectedFile != null) {
						File localfile = AudioSources.toFile(selectedFile);
						if (localfile != null) {
							slideHandler.setSound(localfile);
						}
					}
					dialog.hide();
				});
				dialog.getButtons().add(fileChoose);
			}
			// This button is always added, but its action depends on the branch below.
			Button webChoose = new Button(bundle.getString("dialog.audioselect.fromweb"));
			dialog.getButtons().add(webChoose);
			StackPane root = new StackPane();
			// On iOS the page comes from the WKWebView service, and its HTML content is given to
			// AudioSources.extractSource.
			if(Platform.isIOS()) {
				Optional<WKWebViewService> wkwebviewOpt = Services.get(WKWebViewService.class);
				if (wkwebviewOpt.isPresent()) {
					WKWebViewService wkwebview = wkwebviewOpt.get();
					Parent parent = wkwebview.openWebview("http://www.yisell.com");
					root.getChildren().add(parent);
					dialog.setContent(root);
					// A blank or missing source shows a toast and leaves the dialog open so the
					// user can keep browsing; otherwise the dialog closes even when conversion
					// yields null.
					webChoose.setOnAction(e -> {
						String content = wkwebview.getContent();
						String audiosrc = AudioSources.extractSource(content);
						if (audiosrc == null || audiosrc.trim().equals("")) {
							new Toast(bundle.getString("dialog.audioselect.notfound")).show();
						} else {
							File webfile = AudioSources.toFile(audiosrc);
							if (webfile != null) {
								slideHandler.setSound(webfile);
							}
							dialog.hide();
						}
					});
				} else {
					// Without the service, the dialog gets no content and the web button gets no
					// action, so only the close button does anything.
					System.out.println("No WKWebViewService available");
				}
			} else {
				// Other platforms use a JavaFX WebView with a progress bar stacked on top of it.
				final ProgressBar progress = new ProgressBar();
				final WebView webView = new WebView();
				webView.getEngine().load("http://www.yisell.com");
				root.getChildren().addAll(webView, progress);
				dialog.setContent(root);
				// The bar follows the load worker's progress and is hidden only on SUCCEEDED, so
				// it stays visible after a failed or cancelled load.
				progress.progressProperty().bind(webView.getEngine().getLoadWorker().progressProperty());
				webView.getEngine().getLoadWorker().stateProperty()
						.addListener((observable, oldValue, newValue) -> {
							if (newValue == Worker.State.SUCCEEDED) {
								progress.setVisible(false);
							}
						});
				// Looks for the first audio element with a non-blank src in the loaded DOM and
				// falls back to captured error output when no document exists.
				webChoose.setOnAction(e -> {
					String audiosrc = null;
					// System.err is swapped for an in-memory buffer so that output written during
					// the lookup can be parsed afterwards.
					PrintStream old = System.err;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// 文档不可用时从错误输出中提取音频地址
					System.setErr(new PrintStream(baos));
					// A null document is turned into DocumentNotReadyException so that the catch
					// block takes the fallback path.
					try {
						Document document = webView.getEngine().getDocument();
						if (document == null) {
							throw new DocumentNotReadyException();
						}
						NodeList audioElements = webView.getEngine().getDocument()
								.getElementsByTagName("audio");
						for (int i = 0; i < audioElements.getLength(); i++) {
							org.w3c.dom.Node audioElement = audioElements.item(i);
							// The loop stops at the first non-blank src; if none is found,
							// audiosrc keeps the last element's value, which the blank check below
							// then rejects.
							audiosrc = ((HTMLElementImpl) audioElement).getAttribute("src");
							if (audiosrc!=null && !(audiosrc.trim().equals(""))) {
								break;
							}
						}
					} catch (DocumentNotReadyException ex) {
						// The buffered text is flushed and then passed to
						// AudioSources.extractSource, which may return null.
						System.err.flush();
						audiosrc = AudioSources.extractSource(baos.toString());
					} finally {
						try {
							baos.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// The global stream is restored in finally, so it is put back even when
						// the lookup throws something other than the caught exception.
						System.setErr(old);
					}
					// On success the page is replaced by a small inline HTML fragment before the
					// file is set and the dialog closes. On failure a toast is shown and the
					// dialog stays open.
					if (audiosrc != null && !(audiosrc.trim()).equals("")) {
						webView.getEngine().loadContent("<b>hello</b>");
						File webfile = AudioSources.toFile(audiosrc);
						if (webfile != null) {
							slideHandler.setSound(webfile);
						}
						dialog.hide();
					} else {
						new Toast(bundle.getString("dialog.audioselect.notfound")).show();
					}
				});
			}
			// Closes the dialog without changing any sound.
			Button close = new Button(bundle.getString("dialog.close"));
			close.setOnAction(e -> {
				dialog.hide();
			});
			dialog.getButtons().add(close);
			dialog.showAndWait();
		});

		// 添加背景音乐
		Image bgMusicButtonImg = new Image(
				SlideSettingPopup.this.getClass().getResourceAsStream("/img/music.png"));
		ImageView bgMusicButtonIV = new ImageView(bgMusicButtonImg);
		bgMusicButtonIV.setFitWidth(32.0);
		bgMusicButtonIV.setFitHeight(32.0);
		
		Button bgMusicButton = new Button("背景音乐" );
		bgMusicButton.setMnemonicParsing(false);
		bgMusicButton.setGraphic(bgMusicButtonIV);
		// Same flow as the sound button, except that a resolved file goes to setMusic instead of
		// setSound, and the button label is not read from the bundle.
		bgMusicButton.setOnAction(event -> {
			presenter.getPPApp().hideLayer("SlideSetting");

			Dialog dialog = new Dialog(true);
			if (Platform.isDesktop()) {
				Button fileChoose = new Button(bundle.getString("dialog.audioselect.fromlocal"));
				fileChoose.setOnAction(e -> {
					FileChooser chooser = new FileChooser();
					chooser.setTitle(bundle.getString("dialog.imageselect.title"));
					File defaultDirectory = new File(AnimationApplication.getRootDir().getAbsolutePath());
					chooser.setInitialDirectory(defaultDirectory);
					FileChooser.ExtensionFilter soundSuffix = new FileChooser.ExtensionFilter("Sound Files",
							"*.wav", "*.mp3");
					chooser.getExtensionFilters().addAll(soundSuffix);
					File selectedFile = chooser.showOpenDialog(null);
					if (selectedFile != null) {
						File localfile = AudioSources.toFile(selectedFile);
						if (localfile != null) {
							slideHandler.setMusic(localfile);
						}
					}
					dialog.hide();
				});
				dialog.getButtons().add(fileChoose);
			}
			Button webChoose = new Button(bundle.getString("dialog.audioselect.fromweb"));
			dialog.getButtons().add(webChoose);
			StackPane root = new StackPane();
			if(Platform.isIOS()) {
				Optional<WKWebViewService> wkwebviewOpt = Services.get(WKWebViewService.class);
				if (wkwebviewOpt.isPresent()) {
					WKWebViewService wkwebview = wkwebviewOpt.get();
					Parent parent = wkwebview.openWebview("http://www.yisell.com");
					root.getChildren().add(parent);
					dialog.setContent(root);
					webChoose.setOnAction(e -> {
						String content = wkwebview.getContent();
						String audiosrc = AudioSources.extractSource(content);
						if (audiosrc == null || audiosrc.trim().equals("")) {
							new Toast(bundle.getString("dialog.audioselect.notfound")).show();
						} else {
							File webfile = AudioSources.toFile(audiosrc);
							if (webfile != null) {
								slideHandler.setMusic(webfile);
							}
							dialog.hide();
						}
					});
				} else {
					System.out.println("No WKWebViewService available");
				}
			} else {
				final ProgressBar progress = new ProgressBar();
				final WebView webView = new WebView();
				webView.getEngine().load("http://www.yisell.com");
				root.getChildren().addAll(webView, progress);
				dialog.setContent(root);
				progress.progressProperty().bind(webView.getEngine().getLoadWorker().progressProperty());
				webView.getEngine().getLoadWorker().stateProperty()
						.addListener((observable, oldValue, newValue) -> {
							if (newValue == Worker.State.SUCCEEDED) {
								progress.setVisible(false);
							}
						});
				// Same DOM-then-error-output lookup as the sound dialog, with the result sent to
				// setMusic.
				webChoose.setOnAction(e -> {
					String audiosrc = null;
					PrintStream old = System.err;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// 文档不可用时从错误输出中提取音频地址
					System.setErr(new PrintStream(baos));
					try {
						Document document = webView.getEngine().getDocument();
						if (document == null) {
							throw new DocumentNotReadyException();
						}
						NodeList audioElements = webView.getEngine().getDocument()
								.getElementsByTagName("audio");
						for (int i = 0; i < audioElements.getLength(); i++) {
							org.w3c.dom.Node audioElement = audioElements.item(i);
							audiosrc = ((HTMLElementImpl) audioElement).getAttribute("src");
							if (audiosrc!=null && !(audiosrc.trim().equals(""))) {
								break;
							}
						}
					} catch (DocumentNotReadyException ex) {
						System.err.flush();
						audiosrc = AudioSources.extractSource(baos.toString());
					} finally {
						try {
							baos.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						System.setErr(old);
					}
					if (audiosrc != null && !(audiosrc.trim()).equals("")) {
						webView.getEngine().loadContent("<b>hello</b>");
						File webfile = AudioSources.toFile(audiosrc);
						if (webfile != null) {
							slideHandler.setMusic(webfile);
						}
						dialog.hide();
					} else {
						new Toast(bundle.getString("dialog.audioselect.notfound")).show();
					}
				});
			}
			Button close = new Button(bundle.getString("dialog.close"));
			close.setOnAction(e -> {
				dialog.hide();
			});
			dialog.getButtons().add(close);
			dialog.showAndWait();
		});
		
		// 幻灯片播放持续时间设置
		Label durationLable = new Label(bundle.getString("button.changeDuration.text"));
		durationLable.setPadding(new Insets(0, 10, 0, 10));
		TextField durationText = new TextField("2");
		durationText.setPrefWidth(100);
		durationText.setMaxWidth(100);
		Button durationButton = MaterialDesignIcon.DONE.button();
		// Parses the text as a double; "abc" fails parsing and "0" or "-1" are rejected by the
		// check, and all of these show the same toast. "2.5" reaches setDuration.
		durationButton.setOnAction(event -> {
			try {
				double duration = Double.parseDouble(durationText.getText());
				if (duration <= 0) {
					throw new NumberFormatException();
				}
				slideHandler.setDuration(duration);
			} catch (NumberFormatException e) {
				new Toast(bundle.getString("button.changeDuration.error")).show();
			}
			// The layer closes whether or not the value was accepted.
			presenter.getPPApp().hideLayer("SlideSetting");
			event.consume();
		});
		HBox hDuration = new HBox(durationText, durationButton);

		// 过场时间设置
		Label transitionDurationLable = new Label("过场时间-秒");
		transitionDurationLable.setPadding(new Insets(0, 10, 0, 10));
		TextField transitionDurationText = new TextField("2");
		transitionDurationText.setPrefWidth(100);
		transitionDurationText.setMaxWidth(100);
		Button transitionDurationButton = MaterialDesignIcon.DONE.button();
		// Uses the same validation and the same error message key as the slide duration, then
		// passes the value to setTransitionDuration.
		transitionDurationButton.setOnAction(event -> {
			try {
				double duration = Double.parseDouble(transitionDurationText.getText());
				if (duration <= 0) {
					throw new NumberFormatException();
				}
				slideHandler.setTransitionDuration(duration);
			} catch (NumberFormatException e) {
				new Toast(bundle.getString("button.changeDuration.error")).show();
			}
			presenter.getPPApp().hideLayer("SlideSetting");
			event.consume();
		});
		HBox hTransitionDuration = new HBox(transitionDurationText, transitionDurationButton);
		
		// 子动画播放次数设置
		Label subAnimationTimesLable = new Label(bundle.getString("button.changeSubAnimationTimes.text"));
		subAnimationTimesLable.setPadding(new Insets(0, 10, 0, 10));
		TextField subAnimationTimesText = new TextField("1");
		subAnimationTimesText.setPrefWidth(100);
		subAnimationTimesText.setMaxWidth(100);
		Button subAnimationTimesButton = MaterialDesignIcon.DONE.button();
		// Must parse as an int, so "1.5" fails just like "0"; only positive whole numbers reach
		// setSubAnimationTimes.
		subAnimationTimesButton.setOnAction(event -> {
			try {
				int times = Integer.parseInt(subAnimationTimesText.getText());
				if (times <= 0) {
					throw new NumberFormatException();
				}
				slideHandler.setSubAnimationTimes(times);
			} catch (NumberFormatException e) {
				new Toast(bundle.getString("button.changeSubAnimationTimes.error")).show();
			}
			presenter.getPPApp().hideLayer("SlideSetting");
			event.consume();
		});
		HBox hSubAnimationTimes = new HBox(subAnimationTimesText, subAnimationTimesButton);
		
		
		// Child order sets the on-screen order from top to bottom; each label sits directly above
		// its text field and confirm button.
		VBox vBox = new VBox(playSlideButton, stopPlayButton, addSlideButton, deleteSlideButton,
				recordVoiceButton, soundButton, bgMusicButton,
				durationLable, hDuration,
				transitionDurationLable, hTransitionDuration,
				subAnimationTimesLable, hSubAnimationTimes);

		vBox.setStyle("-fx-background-color: #6A5ACD");
		vBox.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		vBox.setSpacing(10.0);
		vBox.setPrefWidth(128.0);
		vBox.setPrefHeight(100.0);
		// The panel slides in from the right, and the final flag is passed as TRUE.
		sidePopupView = new SidePopupView(vBox, Side.RIGHT, Boolean.TRUE);

		// Each time the panel opens, the three fields are refilled from the handler's current
		// values, which drops any edits that were not confirmed. For example, a duration of 2.0
		// shows as "2.0".
		sidePopupView.setOnShowing(event -> {
			durationText.setText(slideHandler.getDuration() + "");
			transitionDurationText.setText(slideHandler.getTransitionDuration()+"");
			subAnimationTimesText.setText(slideHandler.getSubAnimationTimes()+"");
		});

	}

	/**
	 * Must be called before the panel is shown or any control is used; it caches the presenter's
	 * handler, scroll pane and canvas for the handlers and snapshot helpers.
	 */
	public final void bind(PrimaryPresenter presenter) {
		this.presenter = presenter;
		this.slideHandler = presenter.getSlideHandler();
		this.scrollPane = presenter.getScrollPane();
		this.canvas = presenter.getTheCanvas();
	}

	public final SidePopupView getSidePopupView() {
		return this.sidePopupView;
	}

	/**
	 * Takes a snapshot of only the part of the canvas currently inside the scroll viewport and
	 * shows it at half size; for example, a 400x300 viewport gives a 200x150 preview.
	 */
	private ImageView createSnapshotView() {
		SnapshotParameters spa = new SnapshotParameters();
		BoundingBox bounds = computeVisibleBounds();
		spa.setViewport(new Rectangle2D(bounds.getMinX(), bounds.getMinY(), bounds.getWidth(),
				bounds.getHeight()));
		// A null image argument makes the snapshot allocate a new image sized to the viewport
		// rectangle.
		ImageView iv = new ImageView(canvas.snapshot(spa, null));
		iv.setFitWidth(bounds.getWidth() * 0.5);
		iv.setFitHeight(bounds.getHeight() * 0.5);
		return iv;
	}

	/**
	 * Converts the scroll pane's normalized scroll values into pixel offsets inside the canvas and
	 * returns the viewport-sized rectangle at that offset.
	 */
	private BoundingBox computeVisibleBounds() {
		double hmin = scrollPane.getHmin();
		double hmax = scrollPane.getHmax();
		double hvalue = scrollPane.getHvalue();

		double contentWidth = canvas.getLayoutBounds().getWidth();
		double viewportWidth = scrollPane.getViewportBounds().getWidth();

		// Scrollable width times the fraction of the scroll range: content 1000, viewport 400,
		// range 0 to 1 and Hvalue 0.5 give 600 times 0.5, which is 300. Content narrower than the
		// viewport gives 0.
		double hoffset = Math.max(0, contentWidth - viewportWidth) * (hvalue - hmin) / (hmax - hmin);

		double vmin = scrollPane.getVmin();
		double vmax = scrollPane.getVmax();
		double vvalue = scrollPane.getVvalue();

		double contentHeight = canvas.getLayoutBounds().getHeight();
		double viewportHeight = scrollPane.getViewportBounds().getHeight();

		// Same formula for height: content 800, viewport 300 and Vvalue 0.2 give 500 times 0.2,
		// which is 100.
		double voffset = Math.max(0, contentHeight - viewportHeight) * (vvalue - vmin) / (vmax - vmin);

		// The size is always the viewport's size, even when the content is smaller than the
		// viewport.
		return new BoundingBox(hoffset, voffset, viewportWidth, viewportHeight);
	}

}
