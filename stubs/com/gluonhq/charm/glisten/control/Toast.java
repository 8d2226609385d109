/*
 * Stand-in for Gluon Glisten's Toast, which no registry serves: its message over the newest window for two seconds.
 */
package com.gluonhq.charm.glisten.control;

import java.util.List;

import javafx.animation.PauseTransition;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

public class Toast {

	private final String message;

	public Toast(String message) {
		this.message = message;
	}

	public void show() {
		Label label = new Label(message);
		label.setStyle("-fx-background-color: #333; -fx-text-fill: white; -fx-padding: 10");
		Popup popup = new Popup();
		popup.getContent().add(label);
		List<Window> windows = Window.getWindows();
		Window owner = windows.get(windows.size() - 1);
		popup.show(owner, owner.getX() + 20, owner.getY() + owner.getHeight() - 80);
		PauseTransition wait = new PauseTransition(Duration.seconds(2));
		wait.setOnFinished(e -> popup.hide());
		wait.play();
	}
}
