/*
 * Stand-in for Gluon Glisten's MaterialDesignIcon, which no registry serves: the icons this project uses, as text buttons.
 */
package com.gluonhq.charm.glisten.visual;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

public enum MaterialDesignIcon {

	KEYBOARD_ARROW_LEFT("←"), KEYBOARD_ARROW_RIGHT("→"), KEYBOARD_ARROW_UP("↑"), KEYBOARD_ARROW_DOWN("↓"), DONE("✓");

	private final String text;

	MaterialDesignIcon(String text) {
		this.text = text;
	}

	public Button button() {
		return new Button(text);
	}

	public Button button(EventHandler<ActionEvent> handler) {
		Button button = button();
		button.setOnAction(handler);
		return button;
	}
}
