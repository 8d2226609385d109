/*
 * Stand-in for Gluon Glisten's Dialog, which no registry serves: a modal window with a title,
 * content and buttons; showAndWait() returns when hide() is called.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class Dialog {

	private final BorderPane pane = new BorderPane();
	private final ObservableList<Button> buttons = FXCollections.observableArrayList();
	private final Stage stage = new Stage();

	public Dialog() {
		this(false);
	}

	/**
	 * Here fullscreen only sets an 800 by 600 preferred size, whereas Glisten's full-screen dialog
	 * fills the screen.
	 */
	public Dialog(boolean fullscreen) {
		HBox buttonBar = new HBox(10);
		Bindings.bindContent(buttonBar.getChildren(), buttons);
		pane.setBottom(buttonBar);
		if (fullscreen) {
			pane.setPrefSize(800, 600);
		}
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setScene(new Scene(pane));
	}

	public void setTitle(Node title) {
		pane.setTop(title);
	}

	public void setContent(Node content) {
		pane.setCenter(content);
	}

	public ObservableList<Button> getButtons() {
		return buttons;
	}

	public void showAndWait() {
		stage.showAndWait();
	}

	public void hide() {
		stage.hide();
	}
}
