/*
 * Builds the home view: a large gradient canvas inside a scroll pane whose position the slide
 * handler drives, with a settings button on top that opens the SlideSetting layer.
 */
package com.jalderel.animation.views;

import com.gluonhq.charm.glisten.application.MobileApplication;

import f.SlideHandler;

import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

public class PrimaryPresenter {

	private final AnchorPane theCanvas = new AnchorPane();
	private final ScrollPane scrollPane = new ScrollPane(theCanvas);
	/**
	 * Field initializers run in order, so scrollPane exists before the handler receives it.
	 */
	private final SlideHandler slideHandler = new SlideHandler(scrollPane);
	private final StackPane view;

	public PrimaryPresenter() {
		// 画布比窗口大, 每张幻灯片是画布的一处
		theCanvas.setPrefSize(2000, 2000);
		theCanvas.setStyle("-fx-background-color: linear-gradient(to bottom right, white, #6A5ACD, black)");
		Button settingButton = new Button("幻灯片设置");
		settingButton.setOnAction(event -> getPPApp().showLayer("SlideSetting"));
		StackPane.setAlignment(settingButton, Pos.TOP_LEFT);
		// The button is added second, so it is drawn above the scroll pane at its top-left corner.
		view = new StackPane(scrollPane, settingButton);
	}

	public Parent getView() {
		return view;
	}

	public MobileApplication getPPApp() {
		return MobileApplication.getInstance();
	}

	public SlideHandler getSlideHandler() {
		return slideHandler;
	}

	public ScrollPane getScrollPane() {
		return scrollPane;
	}

	public AnchorPane getTheCanvas() {
		return theCanvas;
	}
}
