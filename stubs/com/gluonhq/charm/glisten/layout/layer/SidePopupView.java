/*
 * Stand-in for Gluon Glisten's SidePopupView, which no registry serves: its content at one side
 * of the application's glass pane; a click beside it hides it when it is modal.
 */
package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.application.MobileApplication;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class SidePopupView extends StackPane {

	private EventHandler<Event> onShowing;

	public SidePopupView(Region content, Side side, boolean modal) {
		super(content);
		if (side.isVertical()) {
			content.setMaxWidth(Region.USE_PREF_SIZE);
			StackPane.setAlignment(content, Pos.valueOf("CENTER_" + side));
		} else {
			content.setMaxHeight(Region.USE_PREF_SIZE);
			StackPane.setAlignment(content, Pos.valueOf(side + "_CENTER"));
		}
		setPickOnBounds(modal);
		setOnMouseClicked(e -> {
			if (e.getTarget() == this) {
				hide();
			}
		});
	}

	public final void setOnShowing(EventHandler<Event> onShowing) {
		this.onShowing = onShowing;
	}

	public void show() {
		if (getParent() == null) {
			onShowing.handle(new Event(Event.ANY));
			MobileApplication.getInstance().getGlassPane().getChildren().add(this);
		}
	}

	public void hide() {
		if (getParent() != null) {
			((Pane) getParent()).getChildren().remove(this);
		}
	}
}
